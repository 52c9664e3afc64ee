/*
 * Binds a list of Comment objects to recycled item_comment rows for a ListView, showing each row
 * either as a voice clip (mediatype 1) or as text with an optional image grid. Most clicks become
 * an EventHandle posted on the default EventBus, carrying the action type, the row position and
 * the fragment number given at construction; avatar clicks instead open a profile screen directly.
 * A string of already-played voice names, read from preferences at construction, is shared by
 * getView and VoiceLayoutClick. Playing a clip adds its name there and saves it back, hiding that
 * row's unplayed marker. The refresh methods replace, extend or patch the list and then notify the
 * view.
 */
package com.cyleza.adapter.analyse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.cyleza.data.UserService;
import com.cyleza.data.analyse.Comment;
import com.cyleza.ui.ImageBroswerActivity;
import com.cyleza.ui.MyPersonActivity;
import com.cyleza.ui.UserInfoActivity;
import com.cyleza.ui.interactive.EventHandle;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析界面listview适配
 */
public class NewCommentAdapter extends BaseAdapter {
	
	private Context mContext;	
	/**
	 * The adapter's own list; the constructor copies the caller's elements into it, so later
	 * changes to the caller's list show only after a refresh call.
	 */
	private List<Comment> mItems = new ArrayList<Comment>();
	private LayoutInflater mInflater; 
	/**
	 * Passed unchanged in every posted EventHandle so receivers can tell which screen sent it; the
	 * value 0 also enables the recommended price label.
	 */
	private int mWitchFragment;  	//record which fragment contain this adapter
	private ImageLoader mLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Names of played voice files joined with no separator; a name counts as played when indexOf
	 * finds it anywhere in this string.
	 */
	private String mVoicePlayStates; //voice play states
	/**
	 * Click type for the avatar, handled inside HandleClickListener instead of being posted on the
	 * EventBus.
	 */
	public final static int TYPE_HEADPIC = 6;

	public NewCommentAdapter(Context context, List<Comment> items, int withFragment) {
		if (mItems != null && mItems.size() > 0) {
			mItems.clear();
		}
		mItems.addAll(items);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mWitchFragment = withFragment;

		// 初始化ImageLoader
		mLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk; an empty or failing URI shows the default head
		// image, and RGB_565 decodes at two bytes per pixel.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.defaultheadsmall)
				.showImageOnFail(R.drawable.defaultheadsmall)
				.bitmapConfig(Bitmap.Config.RGB_565).build();	
		
		// Read only here; after this VoiceLayoutClick keeps the field and the stored preference in
		// step.
		mVoicePlayStates = PreferencesUtil.getString(mContext, "voice_play", "playstatues", "");
	}

	public int getCount() {
		return mItems.size();
	}

	public Comment getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Comment item = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_comment, null);
			holder.ivHeadIcon = (ImageView) convertView.findViewById(R.id.iv_header);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_comment_item);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_comment_item);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money_comment_item);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content_comment_item);
			holder.tvZan = (TextView) convertView.findViewById(R.id.tv_zan_comment_item);
			holder.tvShowChat = (TextView) convertView.findViewById(R.id.tv_show_chat_commnet_item);
			holder.tvHandle = (TextView) convertView.findViewById(R.id.tv_handle_comment_item);
			holder.tvVoiceTime = (TextView) convertView.findViewById(R.id.tv_voice_time_analyse);
			holder.ivPlayStatue = (ImageView) convertView.findViewById(R.id.iv_voice_play_statue);
			holder.layoutTuwen = (LinearLayout) convertView.findViewById(R.id.layout_tuwen_analyse);
			holder.layoutVoice = (LinearLayout) convertView.findViewById(R.id.layout_voice_analyse);
			holder.gridView = (GridView) convertView.findViewById(R.id.gv_pic_analyse);
			holder.recomPrice = (TextView) convertView.findViewById(R.id.tv_recom_price);
			// The holder rides on the row view as its tag, so recycled rows skip every
			// findViewById lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each branch sets both visibility and text because rows are recycled, and a label hidden
		// for an earlier item must be reset.
		if (mWitchFragment == 0) {
			holder.recomPrice.setVisibility(View.VISIBLE);
			// A price of 0 means no recommendation, so the label is hidden even when
			// mWitchFragment is 0.
			if (item.getRecommandprice() == 0) {
				holder.recomPrice.setVisibility(View.GONE);
				holder.recomPrice.setText("");
			} else {
				holder.recomPrice.setText("推荐价位  " + item.getRecommandprice());
			}
		} else {
			holder.recomPrice.setVisibility(View.GONE);
			holder.recomPrice.setText("");
		}
		
		
			// 设置点击事件
			mLoader.displayImage(item.getAuthorheadimg(), holder.ivHeadIcon, mOptions);
		// Listeners are built fresh on every bind so the captured position matches the item now
		// shown in a recycled row.
		holder.ivHeadIcon.setOnClickListener(new HandleClickListener(position, TYPE_HEADPIC, false));
		
		holder.tvZan.setOnClickListener(new HandleClickListener(position, EventHandle.TYPE_ZAN, false));
		// The chat link appears only when isextension is non-zero.
		if (item.getIsextension() != 0) {
			holder.tvShowChat.setVisibility(View.VISIBLE);
			holder.tvShowChat.setOnClickListener(new HandleClickListener(position, EventHandle.TYPE_CHAT_TALK, false));
		} else {
			holder.tvShowChat.setVisibility(View.GONE);
		}
		// Stays null for non-supporters, which also clears a badge left on a recycled row;
		// setBounds is needed because setCompoundDrawables uses the drawable's bounds as given.
		Drawable drawable = null;
		if (item.getIssupporter() > 0) {
			drawable = mContext.getResources().getDrawable(R.drawable.group_tag);
			drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
		}
		holder.tvTime.setCompoundDrawables(null, null, drawable, null);
		holder.tvTime.setCompoundDrawablePadding(15);
		
			// Mediatype 1 is a voice entry: the handle button becomes feedback and is the only
			// listener built with isFeedback true; any other value takes the text path.
			if(item.getMediatype() == 1){
				holder.tvHandle.setText(R.string.feedback);
				holder.tvHandle.setOnClickListener(new HandleClickListener(position, EventHandle.TYPE_FEEDBACK, true));
				holder.layoutTuwen.setVisibility(View.GONE);
				holder.layoutVoice.setVisibility(View.VISIBLE);
				holder.gridView.setVisibility(View.GONE);
				
				// Integer division truncates milliseconds to whole seconds, so 3500 becomes 3 and
				// shows "3s".
				int voiceLength = item.getVoicelength() / 1000;
				holder.tvVoiceTime.setText(voiceLength + "s");
				
				String voiceurl = item.getVoice();
				// Keeps the text after the last slash and drops the last three characters, so
				// "a/b/clip.amr" gives "clip.".
				String voicename = voiceurl.substring(voiceurl.lastIndexOf("/") + 1, voiceurl.length() - 3);
				// The unplayed marker is hidden once this clip's name is in the played list.
				if(mVoicePlayStates.indexOf(voicename) != -1){
					holder.ivPlayStatue.setVisibility(View.GONE);
				}else{
					holder.ivPlayStatue.setVisibility(View.VISIBLE);
				}
				// The row's marker view is handed over so the click can hide it directly without a
				// rebind.
				holder.layoutVoice.setOnClickListener(new VoiceLayoutClick(position, EventHandle.TYPE_PLAY_VOCIE, holder.ivPlayStatue, voicename));
			}else{
				holder.tvHandle.setText(R.string.handle);
				holder.tvHandle.setOnClickListener(new HandleClickListener(position, EventHandle.TYPE_HANDLE, false));
				
				holder.layoutTuwen.setVisibility(View.VISIBLE);
				holder.layoutVoice.setVisibility(View.GONE);
				holder.tvContent.setText(item.getText());
				// A null or empty image list hides the grid.
				if (item.getImages() != null && item.getImages().size() != 0) {
					holder.gridView.setVisibility(View.VISIBLE);
					CommentPicAdapter pciAdapter = new CommentPicAdapter(mContext, item.getImages());
					holder.gridView.setAdapter(pciAdapter);
					// Copied into an array for GridViewItemClick, which indexes it by grid cell
					// position.
					String[] imagsArray = new String[item.getImages().size()];
					for (int i = 0; i < imagsArray.length; i++) {
						imagsArray[i] = item.getImages().get(i);
					}
					holder.gridView.setOnItemClickListener(new GridViewItemClick(imagsArray));
				} else {
					holder.gridView.setVisibility(View.GONE);
				}
			}
				
		String time = Util.dealTime2GetRealTime(item.getCommentdate());
		// An empty or null author shows a fixed placeholder name.
		if (TextUtils.isEmpty(item.getAuthor())) {
			holder.tvName.setText("神秘人");
		} else {
			holder.tvName.setText(item.getAuthor());
		}
		holder.tvTime.setText(time);
		// A score of 0 hides the amount label.
		if (item.getScore() == 0) {
			holder.tvMoney.setVisibility(View.GONE);
		} else {
			holder.tvMoney.setVisibility(View.VISIBLE);
			holder.tvMoney.setText(item.getScore() + "");
		}
		// Zero likes shows a fixed label instead of the count.
		if (item.getLikecount() == 0) {
			holder.tvZan.setText("赞");
		} else {
			holder.tvZan.setText(item.getLikecount() + "");
		}

		return convertView;
	}

	/**
	 * With isRefresh true the list is replaced; with false the new data is appended after the
	 * current items.
	 */
	public void refresh(boolean isRefresh, List<Comment> data) {
		if (isRefresh && mItems != null && mItems.size() > 0) {
			mItems.clear();
		}
		mItems.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * An out-of-range position throws inside the try, so the list stays unchanged and no
	 * notification is sent.
	 */
	public void refresh(int position, Comment comment) {
		try {
			mItems.set(position, comment);
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static class ViewHolder {
		public TextView tvName;
		public TextView tvTime;
		public TextView tvMoney;
		public TextView tvContent;
		public TextView tvZan;
		public TextView tvShowChat;
		public ImageView ivHeadIcon;
		public TextView tvHandle;
		public TextView tvVoiceTime;
		public ImageView ivPlayStatue;
		public LinearLayout layoutTuwen;
		public LinearLayout layoutVoice;
		public GridView gridView;
		public TextView recomPrice;
	}

	/**
	 * The first tap on a cell whose download tip is showing loads that image into the cell and
	 * hides the tip; a tap once the tip is gone opens ImageBroswerActivity with all URLs and the
	 * tapped index.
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
			if (downloadTip.getVisibility() == View.GONE) {
				Intent intent = new Intent(mContext, ImageBroswerActivity.class);
				intent.putExtra("imageUrls",
						Util.dealImageUrl3(images, "utf-8"));
				intent.putExtra("curPosition", position);
				mContext.startActivity(intent);
			} else {// gradview下载图片
				mLoader.displayImage(images[position], ivpic);
				downloadTip.setVisibility(View.GONE);
				ivpic.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * For TYPE_HEADPIC it opens a profile only when the comment's isguest is 0: MyPersonActivity
	 * if the author is the logged-in user, otherwise UserInfoActivity with the author's userid;
	 * every other type is posted on the EventBus.
	 */
	class HandleClickListener implements View.OnClickListener{

		private int position;
		private int witch;
		private boolean isFeedback; //是否是语音反馈
		
		public HandleClickListener(int position, int witch, boolean isFeedback) {
			super();
			this.position = position;
			this.witch = witch;
			this.isFeedback = isFeedback;
		}
		@Override
		public void onClick(View v) {
			if (witch == TYPE_HEADPIC) {
				if (getItem(position).getIsguest() == 0) {
					UserService us = new UserService(mContext);
					int userid = us.getUserId();
					if (userid != getItem(position).getUserid()) {
						Intent it = new Intent(mContext, UserInfoActivity.class);
						it.putExtra("userid", getItem(position).getUserid());
						mContext.startActivity(it);
					} else {
						Intent it = new Intent(mContext, MyPersonActivity.class);
						mContext.startActivity(it);
					}
				}
			} else {
				EventBus.getDefault().post(new EventHandle(witch, position, mWitchFragment));
			}
		}
				
	}
	
	class VoiceLayoutClick implements View.OnClickListener{

		private int position;
		private int witch;
		private ImageView ivstatues;
		private String voicename;
		
		public VoiceLayoutClick(int position, int witch, ImageView ivstat, String voicename) {
			super();
			this.position = position;
			this.witch = witch;
			this.ivstatues = ivstat;
			this.voicename = voicename;
		}

		@Override
		public void onClick(View v) {
			// Only the first play hides the marker and records the name in memory and preferences;
			// the event is posted on every click, replays included.
			if(mVoicePlayStates.indexOf(voicename) == -1){
				ivstatues.setVisibility(View.GONE);
				mVoicePlayStates += voicename;
				PreferencesUtil.putString(mContext, "voice_play", "playstatues", mVoicePlayStates);
			}
			EventBus.getDefault().post(new EventHandle(witch, position, mWitchFragment));
		}
		
	}
	
}
