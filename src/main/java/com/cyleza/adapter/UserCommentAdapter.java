/*
 * Binds a user's own comments to list rows, showing either a text-and-picture body or a voice
 * clip, chosen by the comment's media type. getView reuses each row's views through a ViewHolder
 * tag and attaches click listeners for that row: picture taps either load a hidden image or open a
 * full-screen browser, and voice taps play the clip. Played clips are recorded in
 * mVoicePlayStates, a string read from preferences in the constructor and appended to and saved on
 * a clip's first play, so its unplayed marker stays hidden later. refresh either replaces or
 * extends the backing list, then redraws.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.cyleza.adapter.analyse.CommentPicAdapter;
import com.cyleza.data.UserComment;
import com.cyleza.ui.ImageBroswerActivity;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.cyleza.utils.voice.VoicePlay;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserCommentAdapter extends BaseAdapter{

	private Context mContext;
	private List<UserComment> mData;
	private LayoutInflater mInflater;
	private ImageLoader mLoader;
	/**
	 * Names of played clips joined with no separator; a clip counts as played if its name occurs
	 * anywhere in this string, so a name that is part of another also matches. Empty when nothing
	 * is stored.
	 */
	private String mVoicePlayStates;

	public UserCommentAdapter(Context context, List<UserComment> data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(mContext);
		// Read only here, so this instance works from its own copy, which only VoiceLayoutClick
		// updates.
		mVoicePlayStates = PreferencesUtil.getString(mContext, "voice_play", 
				"playstatues", "");
		mLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public UserComment getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated against the parent without attaching, so the list's layout params apply and
			// the list adds the row itself.
			convertView = mInflater.inflate(R.layout.item_user_comment, parent, false);
			holder.tvStockName = (TextView) convertView.findViewById(R.id.tv_stockname_uc);
			holder.tvStockNo = (TextView) convertView.findViewById(R.id.tv_stockno_uc);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_uc);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content_uc);
			holder.layoutTuwen = (LinearLayout) convertView.findViewById(R.id.layout_tuwen_uc);
			holder.layoutVoice = (LinearLayout) convertView.findViewById(R.id.layout_voice_uc);
			holder.tvVoiceTime = (TextView) convertView.findViewById(R.id.tv_voice_time_uc);
			holder.gridView = (GridView) convertView.findViewById(R.id.gv_pic_uc);
			holder.ivPlayStatue = (ImageView) convertView.findViewById(R.id.iv_voice_play_statue);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		UserComment comment = getItem(position);

		holder.tvStockName.setText(comment.getStockname());
		holder.tvStockNo.setText(comment.getStockno());
		String time = Util.dealTime2GetRealTime(comment.getCommentdate());
		holder.tvTime.setText(time);
		// Media type 0 is text with pictures; every other value is treated as voice.
		if (comment.getMediatype() == 0) { 
			//图文评论
			holder.layoutVoice.setVisibility(View.GONE);
			holder.layoutTuwen.setVisibility(View.VISIBLE);
			holder.tvContent.setText(comment.getText());
			
			List<String> images = comment.getImages();
			// Rows are reused, so the grid's visibility is set in both branches; a null and an
			// empty list both hide it.
			if (images == null || images.size() <= 0) {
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
		} else { 
			//语音评论
			holder.layoutVoice.setVisibility(View.VISIBLE);
			holder.layoutTuwen.setVisibility(View.GONE);
			// Integer division truncates, e.g. 2500 gives "2s" and anything under 1000 gives "0s".
			int voiceLength = comment.getVoicelength() / 1000;
			holder.tvVoiceTime.setText(voiceLength + "s");

			String voiceurl = comment.getVoice();
			// Clip name is the text after the last slash with the last three characters dropped,
			// e.g. "x/abc.amr" gives "abc.". With no slash the whole URL is used.
			String voicename = voiceurl.substring(voiceurl.lastIndexOf("/") + 1, voiceurl.length() - 3);
			// A clip already recorded as played hides the unplayed marker; otherwise it is shown,
			// since the row may be reused.
			if (mVoicePlayStates.indexOf(voicename) != -1) {
				holder.ivPlayStatue.setVisibility(View.GONE);
			} else {
				holder.ivPlayStatue.setVisibility(View.VISIBLE);
			}

			holder.layoutVoice.setOnClickListener(new VoiceLayoutClick(holder.ivPlayStatue, voiceurl));
		}


		return convertView;
	}

	/**
	 * With isRefresh true the list is emptied first, otherwise the new items are appended; the
	 * list is changed in place, so the caller's list is changed too.
	 */
	public void refresh(boolean isRefresh, List<UserComment> data) {
		if (isRefresh) {
			mData.clear();
		}

		mData.addAll(data);

		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView tvStockName;
		TextView tvStockNo;
		TextView tvTime;
		TextView tvContent;
		LinearLayout layoutTuwen;
		LinearLayout layoutVoice;
		TextView tvVoiceTime;
		GridView gridView;
		ImageView ivPlayStatue;
	}

	/**
	 * Marks a clip as played on its first click and plays it on every click; the icon passed in is
	 * the tapped row's marker.
	 */
	class VoiceLayoutClick implements View.OnClickListener {
		private ImageView ivstatues;
		private String amrUrl;

		public VoiceLayoutClick (ImageView ivstat, String amrUrl) {
			this.ivstatues = ivstat;
			this.amrUrl = amrUrl;
		}
		@Override
		public void onClick(View v) {
			String voicename = amrUrl.substring(amrUrl.lastIndexOf("/") + 1, amrUrl.length() - 3);
			if (mVoicePlayStates.indexOf(voicename) == -1) {
				ivstatues.setVisibility(View.GONE);
				// Appended and saved at once, so the row's marker stays hidden when the row is
				// bound again.
				mVoicePlayStates += voicename;
				PreferencesUtil.putString(mContext, "voice_play", "playstatues", mVoicePlayStates);
			}

			VoicePlay.play(amrUrl);
		}

	}
	
	/**
	 * A hidden tip view means the picture is already shown, so the tap opens the browser at the
	 * tapped index with all URLs. Otherwise the tap loads that picture into the cell and swaps the
	 * tip for the image.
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
				intent.putExtra("imageUrls", Util.dealImageUrl3(images, "utf-8"));
				intent.putExtra("curPosition", position);
				mContext.startActivity(intent);
			} else {
				mLoader.displayImage(images[position], ivpic);
				downloadTip.setVisibility(View.GONE);
				ivpic.setVisibility(View.VISIBLE);
			}
		}

	}
}
