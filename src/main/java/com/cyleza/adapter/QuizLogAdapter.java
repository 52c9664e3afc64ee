/*
 * Renders answer records as rows showing an avatar, author, optional stock, date, body, score,
 * like count, original question and an image grid. The constructor decides once whether images
 * load on the current network. When they do, the grid uses MyGridViewAdapter; when they don't, it
 * uses CommentsLogAdapter. Each recycled row keeps its own grid adapters, so a rebind only swaps
 * the URLs. setHasmore controls a footer view on the last row, and avatars load through the shared
 * ImageLoader.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.DailyheadBean;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/***
 * 解答记录
 */
public class QuizLogAdapter extends BaseAdapter {

	private static final String TAG = QuizLogAdapter.class.getName();
	
	private List<DailyheadBean> comments;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows defaulthead while an avatar loads or when its URL is empty, and caches loaded avatars
	 * both in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.defaulthead)		        		
    		.showImageForEmptyUri(R.drawable.defaulthead)	       
    		.cacheInMemory(true)	        
    		.cacheOnDisk(true)								
    		.build();
	
	private int mType;
	private boolean isWifiImage;
	private int hasmore;
	private Fragment fragment;

	public QuizLogAdapter(Context context, List<DailyheadBean> comment,int type, Fragment frag) {
		this.comments = comment;
		this.mContext = context;
		this.mType = type;
		this.fragment = frag;
		// Decided once here. With the preference false, images always load; with it true, they
		// load only when Util.isNetType returns 1. A later network change takes effect only with a
		// new adapter.
		boolean wifiOnlyImages = PreferencesUtil.getBoolean( context, "SET_APP_WIFI_IMAG");
		int net = Util.isNetType(context);
		if(wifiOnlyImages){
			if(net==1){
				isWifiImage = true;
			}else{
				isWifiImage = false;
			}
		}else{
			isWifiImage = true;
		}
	}
	
	/**
	 * Any value above zero shows the footer view on the last row; zero or less hides it on every
	 * row.
	 */
	public void setHasmore(int hasmore) {
		this.hasmore = hasmore;
	}

	@Override
	public int getCount() {
		return comments!=null?comments.size():0;
	}

	@Override
	public DailyheadBean getItem(int position) {
		return comments!=null?comments.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolon holon = null;
		if(null==convertView){
			holon = new ViewHolon();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quiz_log_layout, parent, false);
			// Runs only when a row is inflated, so the selection styling is applied to the first
			// child once per view and carries through recycling.
			Util.setButSelect(mContext,((ViewGroup)convertView).getChildAt(0));
			holon.citeView = convertView.findViewById(R.id.item_log_my_comment_cite);
			holon.notDataView = convertView.findViewById(R.id.tv_clew_not_coer_data);
			holon.userImage = (ImageView) convertView.findViewById(R.id.item_log_my_comment_image);
			holon.commentName = (TextView) convertView.findViewById(R.id.item_log_my_comment_name);
			holon.commentDate = (TextView) convertView.findViewById(R.id.item_log_my_comment_date);
			holon.commentBoby = (TextView) convertView.findViewById(R.id.item_log_my_comment_content);
			holon.answercountBut = (TextView) convertView.findViewById(R.id.item_log_my_comment_commandscore);
			holon.likeBut = (TextView) convertView.findViewById(R.id.item_log_my_comment_likecount);
			holon.citetitle = (TextView) convertView.findViewById(R.id.item_inside_top_huzu_cite_title);
			holon.imageGrid = (GridView) convertView.findViewById(R.id.item_log_my_comment_image_list);
			holon.commentStockName = (TextView) convertView.findViewById(R.id.log_my_comment_stock_name);
			holon.imagV = convertView.findViewById(R.id.item_log_my_comment_image_v);
			convertView.setTag(holon);
		}else{
			holon = (ViewHolon) convertView.getTag();
		}
		DailyheadBean comment = comments.get(position);
		if(!TextUtils.isEmpty(comment.getAuthorheadimg())){
			setImageBitmap(comment.getAuthorheadimg(), holon.userImage);
		}else{
			holon.userImage.setImageResource(R.drawable.defaulthead);
		}
		// Only an isbigv of exactly 1 shows the badge; any other value hides it.
		if(comment.getIsbigv()==1){
			holon.imagV.setVisibility(View.VISIBLE);
		}else{
			holon.imagV.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(comment.getAuthor())){
			holon.commentName.setText(comment.getAuthor());
		}else{
			// With no author name, a positive isguest shows "游客"; otherwise the row shows "神秘人".
			if(comment.getIsguest()>0){
				holon.commentName.setText("游客");
			}else{
				holon.commentName.setText("神秘人");
			}
		}
		if(!TextUtils.isEmpty(comment.getStockname())){
			holon.commentStockName.setVisibility(View.VISIBLE);
			// Shown as the name, a space, then the number. The view is hidden whenever the name is
			// empty, even if a number exists.
			holon.commentStockName.setText(comment.getStockname()+" "+comment.getStockno());
		}else{
			holon.commentStockName.setVisibility(View.GONE);
		}
		holon.commentDate.setText(Util.dealTimeYMD2(comment.getQuestiondate()));
		if(!TextUtils.isEmpty(comment.getContent())){
			holon.commentBoby.setVisibility(View.VISIBLE);
			// Only with a parent author is the text built as HTML: newlines become <br> and spaces
			// become &nbsp; so Html.fromHtml keeps the layout. getParenttext() is read here
			// without a check, so a reply must carry parent text.
			if(!TextUtils.isEmpty(comment.getParentauthor())){
				String contextHtml = comment.getContent().replaceAll("\n", "<br>").replaceAll(" ", "&nbsp;");
				String parentextHtml = comment.getParenttext().replaceAll("\n", "<br>").replaceAll(" ", "&nbsp;");
				// Example: content "a b", parent author "X" and parent text "c" give
				// "a&nbsp;b//<font color='#f1693a'>@X</font>：c", which draws the mention in
				// orange.
				StringBuilder builder = new StringBuilder(contextHtml+"//<font color='#f1693a'>");
				builder.append("@"+comment.getParentauthor());
				builder.append("</font>："+parentextHtml);
				holon.commentBoby.setText(Html.fromHtml(builder.toString()));
				
			}else{
				holon.commentBoby.setText(comment.getContent());
			}
		}else{
			holon.commentBoby.setVisibility(View.GONE);
		}
		
		
		holon.answercountBut.setText(String.valueOf(comment.getCommandscore()));
		setZhanIco(holon.likeBut,comment.getDidlike(),comment.getLikecount());
		// The cite block is shown on every row and titled with the root question.
		holon.citeView.setVisibility(View.VISIBLE);
		holon.citetitle.setText("原问题："+comment.getRootquestion());
		if(comment.getImages()!=null&&comment.getImages().size()>0){
			holon.imageGrid.setVisibility(View.VISIBLE);
			String[] imags = new String[comment.getImages().size()];
			// The array is sized to the list, so toArray fills and returns that same array.
			imags = comment.getImages().toArray(imags);
			// Each holder keeps whichever grid adapters it has already built. A recycled row
			// reuses its adapter, pointing it at this row's grid and swapping in the new URLs
			// instead of building another.
			if(!isWifiImage){
				
				if(null==holon.commentsLogAdapter){
					holon.commentsLogAdapter = new CommentsLogAdapter(mContext, imags, holon.imageGrid );
				}else{
					holon.commentsLogAdapter.setGridView(holon.imageGrid);
					holon.commentsLogAdapter.setImageUrls(imags);
				}
			}else{
				if(null==holon.gridViewAdapter){
					holon.gridViewAdapter = new MyGridViewAdapter(mContext, imags, holon.imageGrid);
				}else{
					holon.gridViewAdapter.setGridView(holon.imageGrid);
					holon.gridViewAdapter.setImageUrls(imags);
				}
			}
			
			
		}else{
			holon.imageGrid.setVisibility(View.GONE);
		}
		// Example: with 10 records and hasmore 1, only position 9 shows the footer.
		if(hasmore>0&&comments.size()-1==position){
			holon.notDataView.setVisibility(View.VISIBLE);
		}else{
			holon.notDataView.setVisibility(View.GONE);
		}

		return convertView;
	}
	

	/**
	 * A positive isZhan gives orange text with the upvoted icon; otherwise the text is gray with
	 * good_mini. The count is set in both cases.
	 */
	private void setZhanIco(TextView view,int isZhan,int count){
		Drawable drawable ;
		view.setText(String.valueOf(count));
		if(isZhan>0){
			view.setTextColor(mContext.getResources().getColor(R.color.orange_color));
			drawable = mContext.getResources().getDrawable(R.drawable.upvoted);
		}else{
			view.setTextColor(mContext.getResources().getColor(R.color.gray_color));
			drawable = mContext.getResources().getDrawable(R.drawable.good_mini);
		}
		// setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
		// size first. Without this the bounds stay empty and nothing is drawn.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		view.setCompoundDrawables(drawable, null, null, null);
	}
	
	private void setImageBitmap(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options);
    }

	/**
	 * Caches a row's child views and its two grid adapters, so recycled rows skip findViewById and
	 * reuse their grid adapter.
	 */
	private class ViewHolon {
		private ImageView userImage;
		private TextView commentName;
		private TextView commentStockName;
		private TextView commentDate;
		private TextView commentBoby;
		private TextView citetitle;
		private TextView answercountBut;
		private TextView likeBut;
		private GridView imageGrid;
		private MyGridViewAdapter gridViewAdapter;
		private CommentsLogAdapter commentsLogAdapter;
		private View citeView;
		private View notDataView;
		private View imagV;
	}

}
