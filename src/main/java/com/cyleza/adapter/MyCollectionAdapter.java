/*
 * Binds a list of collected items into rows of one shared layout that holds three alternative
 * containers, and shows one of them according to the item's collect type. Taps go back to the
 * owning screen through the setSelectData callbacks. getView picks the container and hands off to
 * setViewTwo, setViewOne or setViewComment. Each of those fills its fields, draws the selection
 * icon from isShowSelect, isAllSelect and selectData.isAdd, and wires click and long-click
 * listeners. The owner sets the selection flags and hasmore, and they are read on the next
 * binding, while the image policy in isWifiImage is fixed when the adapter is built.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.MyCollectionDataBean;
import com.cyleza.data.analyse.Comment;
import com.cyleza.image.RoundImageView;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.cyleza.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyCollectionAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyCollectionDataBean> mList;
	private LayoutInflater mInflater;
	/**
	 * Owner callbacks, and also the source of the per-item selection state that binding asks for.
	 */
	private setSelectData selectData;
	/**
	 * A value greater than zero means more data remains; it only controls the footer on the last
	 * row.
	 */
	private int hasmore;
	private boolean isShowSelect;
	private boolean isAllSelect;
	/**
	 * Decides whether comment images load through MyGridViewAdapter (true) or CommentsLogAdapter
	 * (false).
	 */
	private boolean isWifiImage;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared avatar options: the default head image shows while loading or for an empty URI, and
	 * images are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaulthead)
			.showImageForEmptyUri(R.drawable.defaulthead).cacheInMemory(true)
			.cacheOnDisk(true).build();
	
	public void setHasmore(int hasmore){
		this.hasmore = hasmore;
	}

	public MyCollectionAdapter(Context context, List<MyCollectionDataBean> list,setSelectData selectData) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		this.selectData = selectData;
		
		// isWifiImage is true when the wifi-only preference is off, or when it is on and the
		// current network type equals TYPE_WIFI. It is computed once here, so this adapter does
		// not see a later network change.
		boolean wifiOnlyImages = PreferencesUtil.getBoolean(context,"SET_APP_WIFI_IMAG");
		int net = Util.isNetType(context);
		if(wifiOnlyImages){
			if(net == ConnectivityManager.TYPE_WIFI){
				isWifiImage = true;
			}else{
				isWifiImage = false;
			}
		}else{
			isWifiImage = true;
		}
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public MyCollectionDataBean getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_collection, null);
		}
		// Unlike getItem, this line assumes mList is non-null; getCount returns 0 for a null list,
		// so the list view requests no rows then.
		MyCollectionDataBean collectionBean = mList.get(position);
		
		int type = collectionBean.getCollectstype();
		
		View noMoreData = convertView.findViewById(R.id.tv_collections_not_coer_data);
		// Row-wide click listener with no icon; its onClick acts only on the ids it switches on,
		// such as item_collection.
		onClickCommentItem clickCommentItem = new onClickCommentItem(collectionBean,position,null);
		convertView.setOnClickListener(clickCommentItem);
		// The footer shows only on the last row while hasmore > 0. For example, 10 items with
		// hasmore 1 show it at position 9 and hide it everywhere else, which also clears it on
		// recycled rows.
		if(hasmore > 0 && mList.size() - 1 == position ){
			noMoreData.setVisibility(View.VISIBLE);
		}else{
			noMoreData.setVisibility(View.GONE);
		}
		
		// Util.setButSelect runs on the three containers only while the first one has no
		// background, so rows that already have one skip it.
		if(convertView.findViewById(R.id.item_collection_type_1).getBackground() == null){
			Util.setButSelect(mContext, convertView.findViewById(R.id.item_collection_type_1));
			Util.setButSelect(mContext, convertView.findViewById(R.id.item_collection_type_2));
			Util.setButSelect(mContext, convertView.findViewById(R.id.item_collection_type_3));
		}
		// Reset visibility first, because a recycled view may have been hidden by an earlier row
		// with an unknown type or no comment.
		convertView.setVisibility(View.VISIBLE);
		// types 0-2 use the titled layout, 3-5 the plain layout, 6 the comment layout
		if(type == 0 ||
				type == 1||
				type == 2){
			convertView.findViewById(R.id.item_collection_type_1).setVisibility(View.GONE);
			convertView.findViewById(R.id.item_collection_type_2).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.item_collection_type_3).setVisibility(View.GONE);
			setViewTwo(collectionBean,convertView,position);
		}else if(type == 3||
				type == 4||
				type == 5){
			convertView.findViewById(R.id.item_collection_type_1).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.item_collection_type_2).setVisibility(View.GONE);
			convertView.findViewById(R.id.item_collection_type_3).setVisibility(View.GONE);
			setViewOne(collectionBean,convertView,position);
		}else if(type == 6 ){
			if(collectionBean.getComments() != null){
				convertView.findViewById(R.id.item_collection_type_1).setVisibility(View.GONE);
				convertView.findViewById(R.id.item_collection_type_2).setVisibility(View.GONE);
				convertView.findViewById(R.id.item_collection_type_3).setVisibility(View.VISIBLE);
				setViewComment(collectionBean,convertView,position);
			}else {
				// A type 6 item without a Comment has nothing to show, so the whole row is hidden
				// instead of bound.
				convertView.setVisibility(View.GONE);
			}
		}else{
			// Any other type value is hidden the same way.
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	/**
	 * 类型 1
	 * @param bean
	 * @param convertView
	 * @param position
	 */
	private void setViewOne(MyCollectionDataBean bean, View convertView,
			int position) {
		// Fills the plain layout with content, stock name and formatted date; each field falls
		// back to a fixed placeholder text when empty.
		ImageView select = (ImageView) convertView.findViewById(R.id.item_collection_type_1_select);
		TextView boby = (TextView) convertView.findViewById(R.id.item_collection_type_1_boby);
		TextView stockName = (TextView) convertView.findViewById(R.id.item_collection_type_1_stock);
		TextView date = (TextView) convertView.findViewById(R.id.item_collection_type_1_date);
		
		// The long-click listener is set on the whole row on every bind, replacing the one left by
		// any earlier item in this recycled view.
		onClickCommentItem clickCommentItem = new onClickCommentItem(bean,position,select);
		onClickLongCommentItem clickLongCommentItem = new onClickLongCommentItem(bean,position,select);
		convertView.setOnLongClickListener(clickLongCommentItem);
		if(!TextUtils.isEmpty(bean.getContent())){
			boby.setText(bean.getContent());
		}else{
			boby.setText("无内容");
		}
		if(!TextUtils.isEmpty(bean.getStockname())){
			stockName.setText(bean.getStockname());
		}else{
			stockName.setText("无股票名");
		}
		if(!TextUtils.isEmpty(bean.getDatetime())){
			date.setText(Util.dealTimeYMD2(bean.getDatetime()));
		}else{
			date.setText("无时间");
		}
		
		// Selection icon rules: the icon is hidden outside selection mode. Inside it, isAllSelect
		// marks every row active without asking selectData; otherwise isAdd decides for each item.
		if(isShowSelect){
			select.setVisibility(View.VISIBLE);
			if(isAllSelect){
				select.setImageResource(R.drawable.seclet_act);
			}else if(selectData.isAdd(bean)){
				select.setImageResource(R.drawable.seclet_act);
			}else{
				select.setImageResource(R.drawable.seclet);
			}
		}else{
			select.setVisibility(View.GONE);
		}
		select.setOnClickListener(clickCommentItem);
	}
	
	
	/**
	 * 类型 2
	 * @param bean
	 * @param convertView
	 * @param position
	 */
	private void setViewTwo(MyCollectionDataBean bean, View convertView,
			int position) {
		// Follows the same flow as setViewOne for the titled layout: title and content with
		// placeholders, then the shared selection-icon rules.
		ImageView select = (ImageView) convertView.findViewById(R.id.item_collection_type_2_select);
		TextView boby = (TextView) convertView.findViewById(R.id.item_collection_type_2_boby);
		TextView title = (TextView) convertView.findViewById(R.id.item_collection_type_2_title);
		
		onClickCommentItem clickCommentItem = new onClickCommentItem(bean,position,select);
		onClickLongCommentItem clickLongCommentItem = new onClickLongCommentItem(bean,position,select);
		convertView.setOnLongClickListener(clickLongCommentItem);
		if(!TextUtils.isEmpty(bean.getTitle())){
			title.setText(bean.getTitle());
		}else{
			title.setText("无标题");
		}
		if(!TextUtils.isEmpty(bean.getContent())){
			boby.setText(bean.getContent());
		}else{
			boby.setText("无内容");
		}
		
		if(isShowSelect){
			select.setVisibility(View.VISIBLE);
			if(isAllSelect){
				select.setImageResource(R.drawable.seclet_act);
			}else if(selectData.isAdd(bean)){
				select.setImageResource(R.drawable.seclet_act);
			}else{
				select.setImageResource(R.drawable.seclet);
			}
		}else{
			select.setVisibility(View.GONE);
		}
		select.setOnClickListener(clickCommentItem);
	}
	

	
	
	/**
	 * Fills the comment layout from bean.getComments(), which getView has already checked is
	 * non-null. Every optional part is explicitly shown or hidden, so a recycled row carries
	 * nothing over from an earlier comment.
	 */
	private void setViewComment(MyCollectionDataBean bean, View convertView, int position) {
		// 选择
		ImageView select = (ImageView) convertView.findViewById(R.id.item_collection_type_3_select);
		// 头像位置
		RoundImageView imagUser = (RoundImageView) convertView.findViewById(R.id.item_collection_comment_user);
		// 名字位置
		TextView userName = (TextView) convertView.findViewById(R.id.txt_item_collection_comment_name);
		// 日期位置
		TextView date = (TextView) convertView.findViewById(R.id.txt_item_collection_comment_date);
		// 精选
		View pride = convertView.findViewById(R.id.txt_item_collection_comment_pride);
		// 置顶
		View top = convertView.findViewById(R.id.image_item_collection_comment_freshet);
		// 内容
		TextView boby = (TextView) convertView.findViewById(R.id.txt_item_collection_comment_boby);
		// 图片
		NoScrollGridView gridView = (NoScrollGridView) convertView.findViewById(R.id.ls_item_comment_collection_list);
		// 引用
		View citeView = convertView.findViewById(R.id.item_comment_collection_cite);
		// 引用标题
		TextView citeTitle = (TextView) convertView.findViewById(R.id.txt_item_comment_collection_cite_title);
		// 引用概要
		TextView citeBoby = (TextView) convertView.findViewById(R.id.txt_item_comment_collection_cite_boby);
		// 股票
		TextView stockName = (TextView) convertView.findViewById(R.id.txt_item_comment_collection_stock);
		// 点赞
		TextView assist = (TextView) convertView.findViewById(R.id.txt_item_comment_collection_assist);
		// 回复
		TextView relect = (TextView) convertView.findViewById(R.id.txt_item_comment_collection_relets);
		
		Comment comment = bean.getComments();
		onClickCommentItem clickCommentItem = new onClickCommentItem(bean,position,select);
		onClickLongCommentItem clickLongCommentItem = new onClickLongCommentItem(bean,position,select);
		convertView.setOnLongClickListener(clickLongCommentItem);
		
		relect.setText("回复 "+comment.getCommentcount());
		
		// The avatar loads through the shared image options; an empty URL sets the default head
		// image directly.
		if (!TextUtils.isEmpty(comment.getAuthorheadimg())) {
			setImageBitmap(comment.getAuthorheadimg(), imagUser);
		} else {
			imagUser.setImageResource(R.drawable.defaulthead);
		}
		
		// 设置名称
		String name = "";
		// Name fallback order: the author if present, else a guest label when getIsguest() > 0,
		// else an anonymous label.
		if (!TextUtils.isEmpty(comment.getAuthor())) {
			name = comment.getAuthor();
		}else if(comment.getIsguest() > 0){
			name = "游客";
		} else {
			name = "无名氏";
		}
		userName.setText(name);

		// Any nonzero isdigest shows the digest marker, while the top marker below needs istop to
		// be exactly 1.
		if(comment.getIsdigest() == 0){
			pride.setVisibility(View.GONE);
		}else{
			pride.setVisibility(View.VISIBLE);
		}
		// 时间
		if (!TextUtils.isEmpty(comment.getCommentdate())) {
			date.setText(Util.dealTimeYMD2(comment.getCommentdate()));
		} else {
			date.setText("暂无时间");
		}
		
		// 置顶
		if(comment.getIstop() == 1){
			top.setVisibility(View.VISIBLE);
		}else{
			top.setVisibility(View.GONE);
		}
		// 内容
		if(!TextUtils.isEmpty(comment.getText())){
			// 处理父内容
			if (!TextUtils.isEmpty(comment.getParentauthor())) {
				// With a parent author the body is built as HTML: the comment text, then '//',
				// then '@' plus the parent author in a colored font tag, then the parent text. For
				// example, text A, parent author B and parent text C render as A//@B：C with @B
				// colored.
				StringBuilder builder = new StringBuilder(
						comment.getText() + "//<font color='#f1693a'>");
				builder.append("@" + comment.getParentauthor());
				builder.append("</font>：" + comment.getParenttext());
				boby.setText(Html.fromHtml(builder.toString()));
			} else {
				boby.setText(comment.getText());
			}
			boby.setVisibility(View.VISIBLE);
		}else{
			boby.setVisibility(View.GONE);
		}
		// 股票名称
		if(!TextUtils.isEmpty(bean.getStockname())){
			stockName.setText(bean.getStockname());
			stockName.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the stock slot's space in the layout.
			stockName.setVisibility(View.INVISIBLE);
		}
		
		
		// 点赞
		assist.setText(String.valueOf(comment.getLikecount()));
		
		Drawable drawable;
		
		// Liked comments (didlike > 0) get the orange color and the upvoted icon; all others get
		// gray and good_mini.
		if (comment.getDidlike() > 0) {
			assist.setTextColor(mContext.getResources().getColor(
					R.color.orange_color));
			drawable = mContext.getResources().getDrawable(
					R.drawable.upvoted);
		} else {
			assist.setTextColor(mContext.getResources().getColor(R.color.gray_color));
			drawable = mContext.getResources().getDrawable(
					R.drawable.good_mini);
		}
		// 点赞图标 设置大小
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds set just above
		// from its minimum size are needed for the icon to appear.
		assist.setCompoundDrawables(drawable, null, null, null);
		
		if (comment.getImages() != null
				&& comment.getImages().size() > 0) {
			gridView.setVisibility(View.VISIBLE);
			// The image list is copied into an array for the grid adapters; each adapter is built
			// with the grid and is not kept here.
			String[] imags = comment.getImages().toArray(new String[comment.getImages().size()]);
			if(!isWifiImage){
				new CommentsLogAdapter(mContext, imags, gridView);	
			}else{
				new MyGridViewAdapter(mContext, imags, gridView);	
			}
		} else {
			gridView.setVisibility(View.GONE);
		}
		
		// 引用标题
		if(comment.getQuoteid() > 0){
			// Quote states: quoteid > 0 shows its title and content, -1 shows a fixed outdated
			// notice with an empty body, and any other value hides the quote block.
			citeView.setVisibility(View.VISIBLE);
			citeTitle.setText(comment.getQuotetitle());
			citeBoby.setText(comment.getQuotecontent());
		}
		// 引用概要
		else if(comment.getQuoteid() == -1){
			citeView.setVisibility(View.VISIBLE);
			citeTitle.setText("引用的线索已过时，缺乏参考价值");
			citeBoby.setText("");
		}else{
			citeView.setVisibility(View.GONE);
		}
		// A tap on the quote block reaches onClite only outside selection mode, through the
		// item_comment_collection_cite case.
		citeView.setOnClickListener(clickCommentItem);
		
		
		if(isShowSelect){
			select.setVisibility(View.VISIBLE);
			if(isAllSelect){
				select.setImageResource(R.drawable.seclet_act);
			}else if(selectData.isAdd(bean)){
				select.setImageResource(R.drawable.seclet_act);
			}else{
				select.setImageResource(R.drawable.seclet);
			}
		}else{
			select.setVisibility(View.GONE);
		}
		select.setOnClickListener(clickCommentItem);
	}

	
	
	
	/**
	 * 设置是否选择图标
	 * @param isShow
	 * @param icoSelect
	 */
	private void setDataImage(boolean isShow,ImageView icoSelect){
		// true draws the active icon and false the inactive one.
		if(isShow){
			icoSelect.setImageResource(R.drawable.seclet_act);
		}else{
			icoSelect.setImageResource(R.drawable.seclet);
		}
	}
	
	/**
	 * These flags are read only during binding, so a change shows once rows are bound again.
	 */
	public void setShowSelect(boolean isShowSelect){
		this.isShowSelect = isShowSelect;
	}
	
	public void setAllSelect(boolean isAllSelect){
		this.isAllSelect = isAllSelect;
	}
	
	/**
	 * Dispatches by the clicked view's id. Select icons toggle through setIsSelectBean and redraw
	 * from the state it returns. The quote block and item_collection forward to the owner only
	 * outside selection mode, and other ids do nothing.
	 */
	private class onClickCommentItem implements View.OnClickListener{

		private MyCollectionDataBean bean;
		private ImageView icoSelect;
		private int position;
		public onClickCommentItem(MyCollectionDataBean bean,int position,ImageView ico){
			this.bean = bean;
			this.position = position;
			this.icoSelect = ico;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_comment_collection_cite:
				if(!isShowSelect){
					selectData.onClite(bean);
				}
				break;
			case R.id.item_collection_type_1_select:
				setDataImage(selectData.setIsSelectBean(bean, position),icoSelect);
				break;
			case R.id.item_collection_type_2_select:
				setDataImage(selectData.setIsSelectBean(bean, position),icoSelect);
				break;
			case R.id.item_collection_type_3_select:
				setDataImage(selectData.setIsSelectBean(bean, position),icoSelect);
				break;
				
			case R.id.item_collection:
				if(!isShowSelect){
					selectData.onClickSelect(bean);
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * A long press always returns true and so consumes the event. Outside selection mode it tells
	 * the owner and marks this row's icon active without asking selectData.
	 */
	private class onClickLongCommentItem implements View.OnLongClickListener{

		private MyCollectionDataBean bean;
		private ImageView icoSelect;
		private int position;
		public onClickLongCommentItem(MyCollectionDataBean bean,int position,ImageView ico){
			this.bean = bean;
			this.position = position;
			this.icoSelect = ico;
		}
		
		@Override
		public boolean onLongClick(View v) {
				if(!isShowSelect){
					selectData.onLongClickSelect(bean);
					icoSelect.setImageResource(R.drawable.seclet_act);
				}
				return true;
		}
		
	}
	
	private void setImageBitmap(String url, ImageView image) {
		imageLoader.displayImage(url, image, options);
	}
	
	/**
	 * Callbacks the owner implements: setIsSelectBean returns the item's new selected state, isAdd
	 * reports whether an item is selected, and the rest receive taps, quote taps and long presses.
	 */
	public interface setSelectData{
		boolean setIsSelectBean(MyCollectionDataBean bean,int poistion);
		
		boolean isAdd(MyCollectionDataBean bean);
		
		void onClickSelect(MyCollectionDataBean bean);
		
		void onClite(MyCollectionDataBean bean);
		
		void onLongClickSelect(MyCollectionDataBean bean);
	}
	
	
	public boolean getAllSelect(){
		return isAllSelect;
	}
}
