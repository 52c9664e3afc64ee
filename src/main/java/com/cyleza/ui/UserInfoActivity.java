/*
 * Shows one user's avatar, alias and a paged list of that user's comments, all read from the
 * "/user/ViewUserInfo" endpoint. onCreate reads the user id from the intent, builds the views and
 * sends the first request. Each reply updates the header and the comment adapter and stores the
 * paging cursor mMinId and the hasmore flag, which the next request and the pull gestures read.
 * Pulling down resets the cursor and replaces the list, and pulling up appends a page only while
 * the last reply said more were available.
 */
package com.cyleza.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyleza.R;
import com.cyleza.adapter.UserCommentAdapter;
import com.cyleza.data.UserComment;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.image.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户信息界面
 * @ClassName: UserInfoActivity 
 * @Description: 显示用户信息的界面，包含两部分：用户信息+用户发表的评论。
 * 评论数据来自接口：“/user/ViewUserInfo”。
 */

public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2 {

	/**
	 * Taken from the "userid" intent extra; it is -1 when the extra is absent, and that value is
	 * still sent.
	 */
	private int mUserid;
	/**
	 * Paging cursor sent as "minid"; 0 asks for the first page, and later values come from each
	 * reply.
	 */
	private int mMinId = 0;
	/**
	 * Read before it is overwritten in the response handler, so it records what the previous page
	 * said: true means the new page is appended, false means it replaces the list.
	 */
	private boolean mHasMore=false;
	private String mUserimg;
	private String mAlias;
	
	private ImageLoader mLoader;

	private RoundImageView mIvHeadPic;
	private TextView mTvUserName;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private DisplayImageOptions mOptions;
	private UserCommentAdapter mCommentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		mLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.showImageForEmptyUri(R.drawable.defaulthead)
				.showImageOnFail(R.drawable.defaulthead)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		getDataFromIntent();
		initView();
		// The loading indicator is shown only when executeRequest reports true for the request.
		if (loadData()) {
			showLoading();
		}
	}

	private void getDataFromIntent() {
		mUserid = getIntent().getIntExtra("userid", -1);
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);

		mIvHeadPic = (RoundImageView) findViewById(R.id.iv_headpic_userinfo);
		mIvHeadPic.setRoundFrome(getResources().getColor(android.R.color.white), 3);
		mTvUserName = (TextView) findViewById(R.id.tv_username_userinfo);

		initPulltoRefreshView();
	}

	private void initPulltoRefreshView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_comments_userinfo);
		mPullToRefreshListView.setOnRefreshListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		mCommentAdapter = new UserCommentAdapter(this, new ArrayList<UserComment>());
		mListView.setAdapter(mCommentAdapter);
	}

	/**
	 * 获取数据
	 */
	private boolean loadData() {
		List<AParameter> parameters = new ArrayList<AParameter>();
		// Numbers become strings by concatenation, for example userid 57 is sent as "57".
		parameters.add(new AParameter("userid", mUserid + ""));
		parameters.add(new AParameter("minid", mMinId + ""));
		parameters.add(new AParameter("pagesize", "10"));
		StockRequest req = RequestUtil.createRequest(this,
				"/user/ViewUserInfo", parameters, responseListener(),
				loadErrorListener());
		// The result tells callers whether to show loading or to stop the refresh spinner at once.
		return executeRequest(req);
	}

	private Response.ErrorListener loadErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Both listeners call doSubtractRequestNumber and end the pull-to-refresh, so a
				// failed request also releases the spinner.
				doSubtractRequestNumber();
				mPullToRefreshListView.onRefreshComplete();
			}
		};
	}

	/**
	 * 解析处理json数据
	 */
	@Override
	protected Response.Listener<JSONObject> responseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				doSubtractRequestNumber();
				mPullToRefreshListView.onRefreshComplete();
				try {
					// Only a status ending in "001" is handled; any other reply leaves the cursor,
					// header and list unchanged.
					if (json.getString("status").endsWith("001")) {
						mMinId = json.getInt("minid");
						mUserimg = json.getString("userimg");
						mAlias = json.getString("alias");
						List<UserComment> comments;
						UserComment userComment = new UserComment();
						userComment.paser(json);
						comments = userComment.getUserComment();
						showUserInfo();
						// For example, after a first page with hasmore true, a pull-up leaves
						// mHasMore true here, so the new comments are appended; a pull-down has
						// already set it false, so the list is replaced.
						if (mHasMore) {
							mCommentAdapter.refresh(false, comments);// 上拉加载更多
						} else {
							mCommentAdapter.refresh(true, comments);// 刷新
						}
						// Stored after the adapter update so that the next reply sees this page's
						// flag.
						mHasMore = json.getBoolean("hasmore");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void showUserInfo() {
		mTvUserName.setText(mAlias);
		mLoader.displayImage(mUserimg, mIvHeadPic, mOptions);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Clearing both fields makes the next reply replace the list from the first page.
		mHasMore=false;
		mMinId=0;
		if (!loadData()) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// No request is sent when the last reply had hasmore false; a toast is shown and the
		// spinner is stopped.
		if (mHasMore) {
			if (!loadData()) {
				mPullToRefreshListView.onRefreshComplete();
			}
		} else {
			showCustomToast("暂无更多数据");
			mPullToRefreshListView.onRefreshComplete();
		}
	}
}
