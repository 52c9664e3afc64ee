/*
 * Binds a list of comments to rows that show either a voice clip or text with an optional picture
 * grid, plus the author's avatar, name, time, tip amount and like count. getView inflates or
 * reuses a row through ViewHolder and attaches new click listeners for the current position. Most
 * clicks go out as local broadcasts to the action given at construction, or to "analyse_receiver"
 * for feedback and tips. Avatar and picture clicks start activities directly. Which voice clips
 * have been played is tracked in one string, read from preferences in the constructor and appended
 * to and saved by VoiceLayoutClick.
 */
package com.cyleza.adapter.analyse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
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
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	public static final int TYPE_ZAN = 1;
	public static final int TYPE_SCORE = 4;
	public static final int TYPE_CHAT = 2;
	public static final int TYPE_HANDL = 3;
	public static final int TYPE_PLAY_VOCIE = 4;
	public static final int TYPE_HEADPIC=6;
	
	/**
	 * Held by reference, so both refresh overloads change the caller's list as well.
	 */
	private List<Comment> mItems;
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Broadcast action for likes, chat, text handling and voice clicks; feedback and tip clicks
	 * use "analyse_receiver" instead.
	 */
	private String mAction;
	/**
	 * Names of played voice clips, appended with no separator; a clip counts as played when its
	 * name occurs anywhere in this string.
	 */
	private String mVoicePlayStates;
	
	public CommentAdapter(Context context, List<Comment> items,String action) {
		this.mItems = items;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mAction=action;
		mLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.defaultheadsmall)
				.showImageOnFail(R.drawable.defaultheadsmall)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mVoicePlayStates=PreferencesUtil.getString(mContext, "voice_play", "playstatues", "");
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
		// The row index doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Comment comment=getItem(position);
		ViewHolder holder = null;
          if(convertView==null){
        	  holder = new ViewHolder();
        	  convertView=mInflater.inflate(R.layout.item_comment, null);
        	  holder.ivHeadIcon=(ImageView) convertView.findViewById(R.id.iv_header);
        	  holder.tvName=(TextView) convertView.findViewById(R.id.tv_name_comment_item);
        	  holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time_comment_item);
        	  holder.tvMoney=(TextView) convertView.findViewById(R.id.tv_money_comment_item);
        	  holder.tvContent=(TextView) convertView.findViewById(R.id.tv_content_comment_item);
        	  holder.tvZan=(TextView) convertView.findViewById(R.id.tv_zan_comment_item);
        	  holder.tvShowChat=(TextView) convertView.findViewById(R.id.tv_show_chat_commnet_item);
        	  holder.tvHandle=(TextView) convertView.findViewById(R.id.tv_handle_comment_item);
        	  
        	  holder.tvVoiceTime=(TextView) convertView.findViewById(R.id.tv_voice_time_analyse);
        	  holder.ivPlayStatue=(ImageView) convertView.findViewById(R.id.iv_voice_play_statue);
        	  holder.layoutTuwen=(LinearLayout) convertView.findViewById(R.id.layout_tuwen_analyse);
        	  holder.layoutVoice=(LinearLayout) convertView.findViewById(R.id.layout_voice_analyse);
        	  holder.gridView=(GridView) convertView.findViewById(R.id.gv_pic_analyse);
        	  convertView.setTag(holder);
          }else{
        	  holder=(ViewHolder) convertView.getTag();
          }
		  mLoader.displayImage(comment.getAuthorheadimg(), holder.ivHeadIcon,mOptions);
		  // Listeners are recreated on every bind because a reused row would otherwise keep the
		  // position of the comment it showed before.
		  holder.ivHeadIcon.setOnClickListener(new HandleClickListener(position,TYPE_HEADPIC,false));
		  //打赏
		  holder.tvMoney.setOnClickListener(new HandleClickListener(position,TYPE_SCORE,true));
          //赞
		  holder.tvZan.setOnClickListener(new HandleClickListener(position, TYPE_ZAN,false));
          //延伸畅
          if(comment.getIsextension()!=0){
        	  holder.tvShowChat.setVisibility(View.VISIBLE);
        	  // A hidden view keeps whatever listener it last had, but it cannot be clicked while
        	  // GONE.
        	  holder.tvShowChat.setOnClickListener(new HandleClickListener(position, TYPE_CHAT,false));
          }else{
        	  holder.tvShowChat.setVisibility(View.GONE);
          }
          //反馈，处理
          if(comment.getMediatype()==1){//语音
        	  holder.tvHandle.setText(R.string.feedback);
        	  holder.tvHandle.setOnClickListener(new HandleClickListener(position, TYPE_HANDL,true));
        	  
        	  //设置语音控件
        	  holder.layoutTuwen.setVisibility(View.GONE);
        	  holder.layoutVoice.setVisibility(View.VISIBLE);
        	  holder.gridView.setVisibility(View.GONE);
        	  
        	  //设置语音时长
        	  int voiceLength=comment.getVoicelength()/1000;
        	  holder.tvVoiceTime.setText(voiceLength+"s");
        	  
        	  //设置播放点击事件
        	  String voiceurl=comment.getVoice();
        	  // Keeps the text after the last "/" and drops the final three characters, so
        	  // ".../abc.amr" gives "abc.". This throws if getVoice() is null or shorter than the
        	  // cut requires.
        	  String voicename=voiceurl.substring(voiceurl.lastIndexOf("/")+1,voiceurl.length()-3);
        	  // The marker is shown only for clips not yet in the played string.
        	  if(mVoicePlayStates.indexOf(voicename)!=-1){
        		  holder.ivPlayStatue.setVisibility(View.GONE);
        	  }else{
        		  holder.ivPlayStatue.setVisibility(View.VISIBLE);
        	  }
        	  
        	  holder.layoutVoice.setOnClickListener(new VoiceLayoutClick(position, TYPE_PLAY_VOCIE,holder.ivPlayStatue,voicename));
        	  
          }else{                      //文字
        	  holder.tvHandle.setText(R.string.handle);
        	  holder.tvHandle.setOnClickListener(new HandleClickListener(position, TYPE_HANDL,false));
        	  holder.layoutTuwen.setVisibility(View.VISIBLE);
        	  holder.layoutVoice.setVisibility(View.GONE);
        	  //内容
        	  holder.tvContent.setText(comment.getText());
        	  //图片
        	  if(comment.getImages()==null||comment.getImages().size()==0){
        		  holder.gridView.setVisibility(View.GONE);
        	  }else{
        		  holder.gridView.setVisibility(View.VISIBLE);
        		  // A new grid adapter is built on each bind, so a reused row never shows the
        		  // previous comment's pictures.
        		  CommentPicAdapter pciAdapter= new CommentPicAdapter(mContext,comment.getImages());
        		  holder.gridView.setAdapter(pciAdapter);
        		  // Copies the URLs into an array so the click listener receives the whole set
        		  // along with the tapped index.
        		  String []imagsArray=new String[comment.getImages().size()];
        		  for(int i=0;i<imagsArray.length;i++){
        			  imagsArray[i]=comment.getImages().get(i);
        		  }
        		  holder.gridView.setOnItemClickListener(new GridViewItemClick(imagsArray));
        	  }
          }
          //时间
		  String  time=Util.dealTime2GetRealTime(comment.getCommentdate());
          //昵称
		  if(TextUtils.isEmpty(comment.getAuthor())){
			  holder.tvName.setText("神秘人");  
		  }else{
			  holder.tvName.setText(comment.getAuthor());  
		  }
		  holder.tvTime.setText(time);
		  //打赏显示
		  if(comment.getScore()==0){
			  holder.tvMoney.setVisibility(View.GONE);
		  }else {
			  holder.tvMoney.setVisibility(View.VISIBLE);
			  holder.tvMoney.setText(comment.getScore()+"");
		  }
		 // A zero count shows the word label instead of a number.
		 if(comment.getLikecount()==0){
			 holder.tvZan.setText("赞");
		 }else{
			 holder.tvZan.setText(comment.getLikecount()+"");
		 }
		return convertView;
	}
	
	//刷新listview数据
		public void refresh(boolean isRefresh,List<Comment> data){
			// true replaces the list, for example on pull-to-refresh, while false appends a
			// further page.
			if(isRefresh){
				mItems.clear();
			}
			mItems.addAll(data);
			notifyDataSetChanged();
		}
		/**
		 * An out-of-range position throws inside set; the exception is only printed and nothing is
		 * redrawn.
		 */
		public void refresh(int position,Comment comment){
			try {
				mItems.set(position, comment);
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	
	/**
	 * 查看图片
	 */
	class GridViewItemClick implements AdapterView.OnItemClickListener{
		private String[] images;
		public GridViewItemClick(String[] images) {
			this.images=images;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A picture cell needs two taps: the first, while the download tip is visible, loads
			// that one image; later taps open the browser on all images.
			View downloadTip=view.findViewById(R.id.layout_item_pic_tip_comment);
			ImageView ivpic=(ImageView) view.findViewById(R.id.iv_item_pic_comment);
			if(downloadTip.getVisibility()==View.GONE){
				Intent intent=new Intent(mContext,ImageBroswerActivity.class);
				// The browser gets every URL after Util.dealImageUrl3 processes it, plus the
				// tapped index, so it can page through the full set.
				intent.putExtra("imageUrls", Util.dealImageUrl3(images, "utf-8"));
				intent.putExtra("curPosition", position);
				mContext.startActivity(intent);
			}else{
				mLoader.displayImage(images[position], ivpic);
				downloadTip.setVisibility(View.GONE);
				ivpic.setVisibility(View.VISIBLE);
			}
		}
	}
	class HandleClickListener implements View.OnClickListener {
		private int position;
		private int witch;
		private boolean isFeedback;

		public HandleClickListener(int position, int witch,boolean isFeedback) {
			this.position = position;
			this.witch = witch;
			this.isFeedback=isFeedback;
		}

		@Override
		public void onClick(View v) {
			// Three paths: feedback broadcasts to "analyse_receiver", an avatar click opens a
			// profile, and every other click broadcasts its type and position to mAction.
			if(isFeedback){        //反馈
				Intent itFeedback = new Intent("analyse_receiver");
				// A tip click only asks the receiver to show a hint, while a voice comment's
				// feedback click passes its id and author name.
				if(witch==TYPE_SCORE){  //打赏需要提示
					itFeedback.putExtra("ishowtip", true);
				}else{
					itFeedback.putExtra("commentid", (getItem(position).getCommentid()));
					// An empty author is replaced with the same placeholder name shown in the row.
					itFeedback.putExtra("autor", TextUtils.isEmpty(getItem(position).getAuthor())?"神秘人":getItem(position).getAuthor());
				}
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(itFeedback);
			}else if(witch==TYPE_HEADPIC){
				//非游客才显示
				if(getItem(position).getIsguest()==0){
					int loginUserId=new UserService(mContext).getUserId();
					// The current user's own avatar opens MyPersonActivity instead of the
					// other-user page.
					if(loginUserId!=getItem(position).getUserid()){//其他用户
						Intent it=new Intent(mContext,UserInfoActivity.class);
						it.putExtra("userid", getItem(position).getUserid());
						mContext.startActivity(it);
					}else{  //自己的
						Intent it=new Intent(mContext,MyPersonActivity.class);
						mContext.startActivity(it);
					}
				}
			}else{//其他点击
				Intent it = new Intent(mAction);
				it.putExtra("type", witch);
				it.putExtra("position", position);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
			}
		}
	}
	
	/**
	 * 语音点击播放事件
	 */
	class VoiceLayoutClick implements View.OnClickListener {
		private int position;
		private int witch;
		private ImageView ivstatues;
		private String voicename;
		public VoiceLayoutClick(int position, int witch,ImageView ivstat,String voicename) {
			this.position = position;
			this.witch = witch;
			this.ivstatues=ivstat;
			this.voicename=voicename;
		}
		@Override
		public void onClick(View v) {
			// Marks the clip as played at most once: the marker is hidden and the grown string
			// saved to preferences, so it stays hidden after the adapter is rebuilt.
			if(mVoicePlayStates.indexOf(voicename)==-1){
				ivstatues.setVisibility(View.GONE);
				mVoicePlayStates=mVoicePlayStates+voicename;
				PreferencesUtil.putString(mContext, "voice_play", "playstatues", mVoicePlayStates);
			}
			// The play broadcast is sent on every click, including repeats of clips already
			// played.
			Intent it = new Intent(mAction);
			it.putExtra("type", witch);
			it.putExtra("position", position);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
		}
	}
	/**
	 * Caches the row's child views on its tag so reused rows skip findViewById.
	 */
	static class ViewHolder{
		ImageView ivHeadIcon;
		TextView  tvTime;
		TextView  tvName;
		TextView  tvMoney;
		TextView  tvContent;
		TextView  tvZan;
		TextView  tvShowChat;
		TextView  tvHandle;
		TextView  tvVoiceTime;		
		GridView gridView;
		LinearLayout layoutTuwen;
		LinearLayout layoutVoice;			
		ImageView ivPlayStatue;
	}

}
