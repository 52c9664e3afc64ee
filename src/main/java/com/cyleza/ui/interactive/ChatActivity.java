/*
 * Shows one comment thread from "/AbnormalStocks/ViewCommentExtends". The first comment of the
 * first page is the parent: it fills the header, with name, time, score, avatar, and either text
 * with an image grid or a voice length. The remaining comments go to the list adapter. mPageid and
 * mHasMore come from each reply and drive the next request. Pull-down starts again at page 0, and
 * pull-up loads the next page unless the server reported no more.
 */
package com.cyleza.ui.interactive;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyleza.R;
import com.cyleza.adapter.analyse.ChatAdapter;
import com.cyleza.adapter.analyse.CommentPicAdapter;
import com.cyleza.data.analyse.Comment;
import com.cyleza.data.analyse.CommentEntity;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.ui.BaseActivity;
import com.cyleza.ui.ImageBroswerActivity;
import com.cyleza.utils.StatusJsonUtils;
import com.cyleza.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天主界面（对话详情界面）.<br>
 * 接口“/AbnormalStocks/ViewCommentExtends”<br>
 * 
 * @ClassName: ChatActivity
 * 
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2 {

	private int mCommentId;
	/**
	 * Page sent as "pageid"; 0 means first page, which also rebuilds the header, and later values
	 * come from getNextpageid.
	 */
	private int mPageid = 0;
	/**
	 * Compared with 0 in onPullUpToRefresh; any other value allows another page request.
	 */
	private int mHasMore = 1;// 表示有更多数据
	private List<Comment> mData;
	private boolean mIsRefresing = false;// 下拉刷新时置为true
	private boolean mIsLoadMore = false;// 加载更多时置为true

	private ListView mListView;

	private DisplayImageOptions mOptions;
	private ImageView mIvHeader;
	private TextView mTvName;
	private TextView mTvTime;
	private TextView mTvScore;
	private TextView mTvContent;
	private LinearLayout mLayoutTuwen;
	private LinearLayout mLayoutVoice;
	private TextView mTvVoiceTime;
	private GridView mGridView;
	
	/**
	 * Set only from a page-0 reply, and every header view reads from it.
	 */
	private Comment mParentComent;

	private ChatAdapter mAdapter;
	private CommentPicAdapter mPicAdapter;

	private PullToRefreshListView mPullToRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat);

		getDataFromIntent();
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.showImageForEmptyUri(R.drawable.defaultheadsmall)
				.showImageOnFail(R.drawable.defaultheadsmall)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		initTitle();
		initView();
		loadData();
	}

	private void getDataFromIntent() {
		Intent it = getIntent();
		if (it != null) {
			mCommentId = it.getIntExtra("commentid", -1);
		}
	}

	private void initView() {
		initHeadView();
		
		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.lv_comment_chat);
		mPullToRefresh.setOnRefreshListener(this);
		
		mListView = mPullToRefresh.getRefreshableView();
		
		mData = new ArrayList<Comment>();
		mAdapter = new ChatAdapter(this, mData);
		mListView.setAdapter(mAdapter);
	}
	
	private void initHeadView() {
		mTvName = (TextView) findViewById(R.id.tv_name_comment_item);
		mTvTime = (TextView) findViewById(R.id.tv_time_comment_item);
		mTvScore = (TextView) findViewById(R.id.tv_money_comment_item);
		mTvContent = (TextView) findViewById(R.id.tv_content_comment_item);
		mIvHeader = (ImageView) findViewById(R.id.iv_header);
		mLayoutTuwen = (LinearLayout) findViewById(R.id.layout_tuwen_analyse);
		mLayoutVoice = (LinearLayout) findViewById(R.id.layout_voice_analyse);
		mGridView = (GridView) findViewById(R.id.gv_pic_analyse);
		mTvVoiceTime = (TextView) findViewById(R.id.tv_voice_time_analyse);
		
		mTvScore.setOnClickListener(this);
	}
	
	private void loadData() {
		List<AParameter> parameters = new ArrayList<AParameter>();
		parameters.add(new AParameter("commentid", mCommentId + ""));
		parameters.add(new AParameter("pageid", mPageid + ""));
		parameters.add(new AParameter("pagesize", "10"));
		StockRequest req = RequestUtil.createRequest(this,
				"/AbnormalStocks/ViewCommentExtends", parameters, responseListener(),
				errorListener());
		// When executeRequest reports false, the refresh spinner is stopped at once so the pull
		// does not stay stuck.
		if (executeRequest(req)) {
			showLoading();
		} else {
			mPullToRefresh.onRefreshComplete();
		}
	}
	
	@Override
	protected Response.Listener<JSONObject> responseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				dimissLoading();
				// The spinner and both pull flags are cleared before parsing, so even an empty or
				// unparsable reply ends the refresh.
				mPullToRefresh.onRefreshComplete();
				CommentEntity commentEntity = new CommentEntity();
				if (mIsLoadMore) {
					mIsLoadMore = false;
				}
				if (mIsRefresing) {
					mIsRefresing = false;
				}
				try {
					StatusJsonUtils.getStatusCode(commentEntity.getStatus());
					if (commentEntity.paser(json)) {
						List<Comment> temp = commentEntity.getComments();
						
						// An empty page changes no rows, but the page id and hasmore flag below
						// are still updated from the reply.
						if (temp == null || temp.size() <= 0) {
							// 没有数据的情况下，什么都不处理
						
						} else {
							// Later pages are appended to the first.
							if (mPageid != 0) {
								mAdapter.refresh(false, commentEntity.getComments());
								
							} else {//第一次加载数据
								// The parent comment is shown in the header and removed from temp,
								// so it is not repeated as a list row.
								mParentComent = temp.get(0);
								setHeaderViewData();
								temp.remove(0);
								mAdapter.refresh(true, commentEntity.getComments());
							}
							
						}
					}
					// Read after the adapter update, so the next pull-up requests the page the
					// server named.
					mPageid = commentEntity.getNextpageid();
					mHasMore = commentEntity.getHasmore();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	private void setHeaderViewData() {
		String name;
		// 名字
		if (TextUtils.isEmpty(mParentComent.getAuthor())) {
			name = "神秘人";
		} else {
			name = mParentComent.getAuthor();
		}
		mTvName.setText(name);
		// 时间
		String time = Util.dealTime2GetRealTime(mParentComent.getCommentdate());
		mTvTime.setText(time);
		// 分数
		if (mParentComent.getScore() == 0) {
			mTvScore.setVisibility(View.GONE);
		} else {
			mTvScore.setVisibility(View.VISIBLE);
			mTvScore.setText(mParentComent.getScore() + "");
		}
		// 头像
		imageLoader.displayImage(mParentComent.getAuthorheadimg(), mIvHeader, mOptions);
		// Media type 0 shows text and pictures; any other value is treated as voice.
		if (mParentComent.getMediatype() == 0) {// 图文
			mLayoutTuwen.setVisibility(View.VISIBLE);
			mLayoutVoice.setVisibility(View.GONE);
			// 内容
			mTvContent.setText(mParentComent.getText());
			// 图片
			if (mParentComent.getImages() != null
					&& mParentComent.getImages().size() != 0) {
				mGridView.setVisibility(View.VISIBLE);
				// The URLs are copied into an array for the click listener, which needs them
				// indexed by grid position.
				String[] imagsArray = new String[mParentComent.getImages().size()];
				for (int i = 0; i < imagsArray.length; i++) {
					imagsArray[i] = mParentComent.getImages().get(i);
				}
				mPicAdapter = new CommentPicAdapter(this, mParentComent.getImages());
				mGridView.setOnItemClickListener(new GridViewItemClick(
						imagsArray));
				mGridView.setAdapter(mPicAdapter);
			} else {
				mGridView.setVisibility(View.GONE);
			}
		} else {
			mLayoutTuwen.setVisibility(View.GONE);
			mLayoutVoice.setVisibility(View.VISIBLE);

			mGridView.setVisibility(View.GONE);

			// Integer division truncates, so 12500 shown as voice length gives "12s".
			int voiceLength = mParentComent.getVoicelength() / 1000;
			mTvVoiceTime.setText(voiceLength + "s");
		}
	}

	private void initTitle() {
		setBarTitle(R.string.chat_title);
		setBarBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_money_comment_item:
			showTipDialog("");
			break;
		default:
			break;
		}
	}
	
	/**
	 * The content argument is not read; the dialog text always comes from R.string.jiangli.
	 */
	protected Dialog showTipDialog(String content) {
		final Dialog dialog = new Dialog(this, R.style.customDialog);
		dialog.setContentView(R.layout.warming_single_btn_dialog_layout);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		TextView tvContent = (TextView) dialog
				.findViewById(R.id.tv_content_dialog);
		tvContent.setText(R.string.jiangli);
		Button btnRight = (Button) dialog.findViewById(R.id.btn_ok_dialog);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Handles taps on the header's picture grid, using the URL array built in setHeaderViewData.
	 */
	class GridViewItemClick implements AdapterView.OnItemClickListener {
		private String[] images;

		public GridViewItemClick(String[] images) {
			this.images = images;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			View downloadTip = view
					.findViewById(R.id.layout_item_pic_tip_comment);
			ImageView ivpic = (ImageView) view
					.findViewById(R.id.iv_item_pic_comment);
			// A hidden tip means the picture is already loaded, so the tap opens the browser with
			// all URLs and the tapped position; otherwise the tap only loads that picture in place
			// and hides the tip.
			if (downloadTip.getVisibility() == View.GONE) {
				Intent intent = new Intent(ChatActivity.this,
						ImageBroswerActivity.class);
				intent.putExtra("imageUrls", Util.dealImageUrl3(images, "utf-8"));
				intent.putExtra("curPosition", position);
				startActivity(intent);
			} else {
				imageLoader.displayImage(images[position], ivpic);
				downloadTip.setVisibility(View.GONE);
				ivpic.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// mPageid 0 makes the reply rebuild the header and replace the list.
		mIsRefresing = true;
		mPageid = 0;
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (mHasMore == 0) {
			showCustomToast(R.string.tip_no_data);
			mPullToRefresh.onRefreshComplete();
		} else {
			mIsLoadMore = true;
			loadData();
		}
	}
}
