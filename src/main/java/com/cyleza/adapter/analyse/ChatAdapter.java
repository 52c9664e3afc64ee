/*
 * Binds reply comments to chat rows, each showing the author replying to a parent author, the
 * comment time, the author's avatar and either text with pictures or a voice length. getView
 * reuses each row's views through a ViewHolder tag, fills them from the Comment at that position
 * and loads the avatar with shared display options. Picture taps go to a listener that either
 * loads a hidden picture in place or opens a full-screen image browser. refresh replaces or
 * extends the backing list and redraws.
 */
package com.cyleza.adapter.analyse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.analyse.Comment;
import com.cyleza.ui.ImageBroswerActivity;
import com.cyleza.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

	private Context mContext;
	private List<Comment> mItems;
	private LayoutInflater mInflater;
	private ImageLoader mLoader;
	/**
	 * Avatar options: cached in memory and on disk, a default head for empty or failed URLs, and
	 * RGB_565, which uses two bytes a pixel instead of four.
	 */
	private DisplayImageOptions mOptions;

	public ChatAdapter(Context context, List<Comment> items){
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mItems = items;
		mLoader = ImageLoader.getInstance();

		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.showImageForEmptyUri(R.drawable.defaultheadsmall)
		.showImageOnFail(R.drawable.defaultheadsmall)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Comment getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so layout attributes on the XML root are not applied.
			convertView = mInflater.inflate(R.layout.item_chat, null);
			holder.ivHeader = (ImageView) convertView.findViewById(R.id.iv_header_chat);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_chat_item);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_chat_item);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content_chat_item);
			holder.tvVoiceTime = (TextView) convertView.findViewById(R.id.tv_voice_time_analyse);
			holder.layoutTuwen = (LinearLayout) convertView.findViewById(R.id.layout_tuwen_analyse);
			holder.layoutVoice = (LinearLayout) convertView.findViewById(R.id.layout_voice_analyse);
			holder.gridView = (GridView) convertView.findViewById(R.id.gv_pic_analyse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		String authorname;
		// A null or empty author name shows a fixed placeholder name; the parent author below is
		// handled the same way.
		if (TextUtils.isEmpty(comment.getAuthor())) {
			authorname = "神秘人";
		} else {
			authorname = comment.getAuthor();
		}

		String parentauthorname;
		if (TextUtils.isEmpty(comment.getParentauthor())) {
			parentauthorname = "神秘人";
		} else {
			parentauthorname = comment.getParentauthor();
		}
		// Both names are HTML-escaped before going into the markup, so characters such as < or &
		// in a name show as typed; the author part is drawn grey.
		String nameStr = "<font color='#adadad'>" + TextUtils.htmlEncode(authorname) + "</font><font color=''>&nbsp;回复&nbsp;" + TextUtils.htmlEncode(parentauthorname);
		holder.tvName.setText(Html.fromHtml(nameStr));
		
		String time = Util.dealTime2GetRealTime(comment.getCommentdate());
		holder.tvTime.setText(time);
		
		// Media type 0 is text with pictures; every other value is treated as voice.
		if (comment.getMediatype() == 0) { //图文评论
			holder.layoutTuwen.setVisibility(View.VISIBLE);
			holder.layoutVoice.setVisibility(View.GONE);
			holder.tvContent.setText(comment.getText());
			
			// Rows are reused, so the grid's visibility is set in every branch; a null and an
			// empty list both hide it.
			if (comment.getImages() == null || comment.getImages().size() == 0) {
				holder.gridView.setVisibility(View.GONE);
			} else {
				holder.gridView.setVisibility(View.VISIBLE);
				CommentPicAdapter pciAdapter = new CommentPicAdapter(mContext, comment.getImages());
				holder.gridView.setAdapter(pciAdapter);
				// The picture list is copied into an array so the listener keeps exactly this
				// row's URLs.
				String[] imagsArray = new String[comment.getImages().size()];
				for (int i = 0; i < imagsArray.length; i++) {
					imagsArray[i] = comment.getImages().get(i);
				}
				holder.gridView.setOnItemClickListener(new GridViewItemClick(imagsArray));
			}
		} else { //语音评论
			holder.layoutTuwen.setVisibility(View.GONE);
			holder.layoutVoice.setVisibility(View.VISIBLE);
			holder.gridView.setVisibility(View.GONE);
			
			// Integer division truncates, e.g. 2500 gives "2s" and anything under 1000 gives "0s".
			int voiceLength = comment.getVoicelength() / 1000;
			holder.tvVoiceTime.setText(voiceLength + "s");
		}
		
		// Loaded on every bind so a reused row never keeps the previous author's avatar; an empty
		// URL shows the default head.
		mLoader.displayImage(comment.getAuthorheadimg(), holder.ivHeader, mOptions);

		return convertView;
	}

	/**
	 * With isRefresh true the list is emptied first, otherwise the new items are appended; the
	 * list passed to the constructor is changed in place.
	 */
	public void refresh(boolean isRefresh, List<Comment> data) {
		
		if (isRefresh) {
			mItems.clear();
		}
		
		mItems.addAll(data);
		
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		ImageView ivHeader;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
		LinearLayout layoutTuwen;
		LinearLayout layoutVoice;
		TextView tvVoiceTime;
		GridView gridView;
	}
	/**
	 * Holds one row's picture URLs; the tapped position indexes both the grid and this array.
	 */
	class GridViewItemClick implements AdapterView.OnItemClickListener {

		private String[] images;
		
		public GridViewItemClick(String[] images) {
			this.images = images;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			View downloadTip = view.findViewById(R.id.layout_item_pic_tip_comment);
			ImageView ivpic = (ImageView) view.findViewById(R.id.iv_item_pic_comment);
			// A hidden tip view means the picture is already shown, so the browser opens at the
			// tapped index with all URLs processed by Util.dealImageUrl3.
			if (downloadTip.getVisibility() == View.GONE) {
				Intent intent = new Intent(mContext, ImageBroswerActivity.class);
				intent.putExtra("imageUrls", Util.dealImageUrl3(images, "utf-8"));
				intent.putExtra("curPosition", position);
				mContext.startActivity(intent);
			} else {
				// First tap on a picture only loads it into the cell and hides the tip; a later
				// tap opens the browser.
				mLoader.displayImage(images[position], ivpic);
				downloadTip.setVisibility(View.GONE);
				ivpic.setVisibility(View.VISIBLE);
			}
		}

	}
}
