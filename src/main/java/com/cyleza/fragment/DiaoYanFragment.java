/*
 * Shows a paged list of questions for one stock, loaded from "/AbnormalStocks/viewstockquestion"
 * into a RecyclerView with pull-to-refresh. The stock comes from the fragment arguments in
 * onAttach, and initView builds the views and the adapter. A load starts when the tab becomes
 * visible (after a 300 ms delay), on swipe refresh, on scrolling to the end, on picking a sort
 * order, when a screen opened with request code 23 returns OK, or in onStart after the fragment
 * stayed stopped for five minutes. Every load goes through loadComments, and listener turns the
 * response into beans: summary entries first, then question entries. Like clicks go through
 * loadCommentALike and CommentALikeListener, which update the bean at the clicked position.
 */
package com.cyleza.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.adapter.DiaoYanAdapter;
import com.cyleza.data.StocknoQuestionBean;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.http.OkHttpRequestManager;
import com.cyleza.http.OkHttpRequestUtil;
import com.cyleza.ui.AbnormalidInnerActivity;
import com.cyleza.ui.EveryDayFragmentActivity;
import com.cyleza.ui.ExampleCreamWebActivity;
import com.cyleza.ui.IssueInsideActivity;
import com.cyleza.ui.LoginActivity;
import com.cyleza.ui.SendQuizActivity;
import com.cyleza.utils.Util;
import com.cyleza.widget.PhotoDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own views, the sort and warning dialogs, the adapter's row
 * callbacks and item clicks, so all the list's interactions end up in this class.
 */
public class DiaoYanFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, DiaoYanAdapter.DiaoYanListOnClick, AdapterView.OnItemClickListener{

	private static final String TAG = DiaoYanFragment.class.getName();
	private EveryDayFragmentActivity mActivity;
	private DiaoYanAdapter adapter;
	private SwipeRefreshLayout pListView;
	private RecyclerView commentList;
	private List<StocknoQuestionBean> comments;
	/**
	 * Next page to request, starting at 1. It is reset to 1 before any full reload and incremented
	 * after each successful parse, and a page-1 response replaces the list instead of appending to
	 * it.
	 */
	private int mPageIndex = 1;
	/**
	 * Taken from the response's "hasmore" field; loading more on scroll happens only while it is
	 * above 0, and it stays 0 until the first response.
	 */
	private int mHasMore = 0;
	private HttpManagerTan managerTan;
	private TextView notData;
	private View frameView;
	private PhotoDialog sortDialog;
	private View menuFrameView;
	private TextView butType;
	/**
	 * Sort order sent as "ordertype": 0 after the but_photo choice and 1 after the but_loc choice.
	 */
	private int isJiHua = 0;
	private LinearLayoutManager layoutManager;
	/**
	 * Set by onScrolled only for a downward scroll that shows the last adapter item, and read when
	 * scrolling comes to rest.
	 */
	private boolean isBottom;
	private int mAbnormalid;
	private String mStockno;
	private String mStockName;
	private Dialog dialog;
	/**
	 * Both flags must be true for runnable to load, because setUserVisibleHint can arrive before
	 * initView has created the views.
	 */
	private boolean isShowView;
	private boolean isHint;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Requires arguments carrying these keys, and a host that is an EveryDayFragmentActivity,
		// since the cast fails for any other activity.
		mStockno = getArguments().getString("stockno");
		mStockName = getArguments().getString("stockname");
		mAbnormalid = getArguments().getInt("abnormalid");
		mActivity = (EveryDayFragmentActivity) activity;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_diao_yan_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isHint = isVisibleToUser;
		// Removing the pending run before posting collapses quick visibility toggles into a single
		// run 300 ms after the last one.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 300);
	}

	private Handler handler = new Handler();
	// Reloads the first page once the tab is visible and the views exist
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (isHint && isShowView) {
				mPageIndex = 1;
				loadComments(true);
				mActivity.setShowUp(3, false);
			}
		}

	};

	private void initView() {
		managerTan = HttpManagerTan.getHttpManagerTan();
		notData = (TextView) getView().findViewById(
				R.id.tv_comment_diaoyan_not_data);
		frameView = getView().findViewById(R.id.frame_windows_diaoyan);
		menuFrameView = getView()
				.findViewById(R.id.title_diaoyan_type_gounp);
		butType = (TextView) getView()
				.findViewById(R.id.tv_comment_diaoyan_title_type);
		butType.setOnClickListener(this);

		pListView = (SwipeRefreshLayout) getView().findViewById(
				R.id.sv_clew_comment_diaoyan_data);
		pListView.setColorSchemeResources(R.color.orange_color);
		pListView.setProgressBackgroundColorSchemeResource(R.color.bg_color);
		pListView.setOnRefreshListener(this);


		comments = new ArrayList<StocknoQuestionBean>();

		commentList = (RecyclerView) getView().findViewById(
				R.id.lv_comment_diaoyan_list);
		layoutManager = new LinearLayoutManager(mContext);
		commentList.setLayoutManager(layoutManager);
		commentList.setItemAnimator(new DefaultItemAnimator());
		commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Reset on every scroll event, so only the most recent downward movement can mark
				// the bottom.
				isBottom = false;
				if (dy > 0) {
					int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
					// With 15 items, a last visible position of 14 equals getItemCount() - 1, so
					// the end has been reached.
					if (lastVisiblePosition == adapter.getItemCount() - 1) {
						isBottom = true;
					}
				}
				// The floating menu header is hidden on every scroll and shown again once the
				// first visible row has passed the adapter's getPositionItem(). For example, a
				// value of 3 shows it from first visible position 3 on, and a value of 0 keeps it
				// hidden.
				if (menuFrameView.getVisibility() != View.GONE) {
					menuFrameView.setVisibility(View.GONE);
				}
				if (adapter != null && adapter.getItemCount() > 0 && layoutManager.findFirstVisibleItemPosition() > adapter.getPositionItem() - 1 && adapter.getPositionItem() != 0) {
					if (menuFrameView.getVisibility() != View.VISIBLE) {
						menuFrameView.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE && isBottom) {
					// The isRefreshing check stops a second page request while one is running,
					// because loadComments(true) turns the spinner on.
					if (mHasMore > 0 && !pListView.isRefreshing()) {
						loadComments(true);
					}
				}
			}
		});

		adapter = new DiaoYanAdapter(mContext, comments, this);
		commentList.setAdapter(adapter);
		adapter.setItemClickListener(this);

		// Lets runnable load from now on, and starts paging state fresh.
		isShowView = true;
		mPageIndex = 1;
		mHasMore = 0;
	}

	private void showSortDialog() {
		if (sortDialog == null) {
			// Created once and reused; its but_photo and but_loc buttons report back to onClick in
			// this fragment.
			sortDialog = new PhotoDialog(mContext, null).creates("按时间排序",
					"按推荐度排序", this);
		}
		sortDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_comment_diaoyan_title_type:
			showSortDialog();
			break;
		case R.id.but_photo:
			if (sortDialog != null) {
				sortDialog.dismiss();
			}
			// A sort change restarts from page 1 so the list is replaced, and it is refused while
			// a load is already running.
			if (!pListView.isRefreshing()) {
				isJiHua = 0;
				mPageIndex = 1;
				loadComments(true);
			} else {
				showCustomToast("加载中...");
			}
			break;
		case R.id.but_loc:
			if (sortDialog != null) {
				sortDialog.dismiss();
			}
			if (!pListView.isRefreshing()) {
				isJiHua = 1;
				mPageIndex = 1;
				loadComments(true);
			} else {
				showCustomToast("加载中...");
			}
			break;
		case R.id.btn_ok_dialog:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		}
	}

	private void loadComments(final boolean isLoading) {
		// A network type of 0 is treated as offline: only a message is shown and any spinner is
		// stopped.
		if (Util.isNetType(mContext) == 0) {
			showCustomToast("当前网络不可用，请检查");
			if (pListView.isRefreshing()) {
				pListView.setRefreshing(false);
			}
		} else {
			if (!pListView.isRefreshing() && isLoading) {
				pListView.setRefreshing(true);
			}
			List<AParameter> parameters = new ArrayList<AParameter>();
			parameters.add(new AParameter("stockno", mStockno));
			parameters.add(new AParameter("pageindex", mPageIndex + ""));
			// Each page holds 15 entries. TAG is attached to the request so that onStop's
			// cancelAll(TAG) can drop it.
			parameters.add(new AParameter("pagesize", "15"));
			parameters.add(new AParameter("ordertype", String.valueOf(isJiHua)));
			parameters.add(new AParameter("arlticleid", "0"));

			Request request = OkHttpRequestUtil.getOkHttpRequest(mContext,
					parameters, "/AbnormalStocks/viewstockquestion", TAG);

			OkHttpRequestManager.addRequest(request,
					new ApiResponseInterface() {

						@Override
						public void onResponse(JSONObject json) {
							listener(json);
						}

			@Override
			public void onError(Request request) {
				if (pListView.isRefreshing()) {
					pListView.setRefreshing(false);
				}
				showCustomToast("网络异常");
			}
					});
		}
	}

	@Override
	public void onStop() {
		if (pListView.isRefreshing()) {
			pListView.setRefreshing(false);
		}
		// Pending list requests are cancelled, and runnable2 is armed for 300000 ms, which is five
		// minutes.
		OkHttpRequestManager.cancelAll(TAG);
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable2, 300000);
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Returning within five minutes removes runnable2 before it fires. If it did fire while
		// the tab was visible, page 1 is reloaded once.
		handler.removeCallbacks(runnable2);
		if (isRef) {
			isRef = false;
			mPageIndex = 1;
			loadComments(true);
		}
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(runnable2);
		super.onDestroyView();
	}

	private boolean isRef = false;
	// Marks a reload for the next onStart after staying stopped for five minutes
	private Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			if (isHint) {
				isRef = true;
			}
		}
	};

	private void listener(JSONObject json) {
		if (pListView.isRefreshing()) {
			pListView.setRefreshing(false);
		}
		try {
			// Success is matched by suffix: a status ending in "001" or "002" is parsed, and
			// anything else goes to the else branch.
			String status = json.getString("status");
			if (status.endsWith("001") || status.endsWith("002")) {

				setIsNotData(false);

				// Page 1 clears the old rows and passes the current sort order to the adapter.
				if (mPageIndex == 1) {
					comments.clear();
					adapter.setIsJiHua(isJiHua);
				}

				mHasMore = json.getInt("hasmore");
				adapter.setHasmore(mHasMore);
				
				// A nonzero abnormalid is pushed to the activity and kept here; 0 leaves the
				// earlier value in place.
				int abnormalid = json.getInt("abnormalid");
				if(abnormalid!=0){
					mActivity.setAbnormalid(abnormalid);
					mAbnormalid = abnormalid;
				}
				// Summary rows go in before question rows and are flagged with setABean(true).
				// onItemClick and setZhan use that flag to pick the detail screen and the like
				// fields. A missing "summary" or "data" key throws and ends the whole parse in the
				// outer catch.
				JSONArray jsonArray = json.getJSONArray("summary");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);

						StocknoQuestionBean bean = new StocknoQuestionBean();
						bean.setABean(true);
						
						bean.setAanswercount(object.getInt("answercount"));
						bean.setAdidlike(object.getInt("didlike"));
						bean.setAlikecount(object.getInt("likecount"));
						bean.setAsummarycontent(object
								.getString("summarycontent"));
						bean.setSummaryid(object.getInt("summaryid"));

						comments.add(bean);
					}
				}

				JSONArray data = json.getJSONArray("data");
				if (data != null && data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						// The per-item try means an entry with any missing or mistyped field is
						// skipped, while the remaining entries are still added.
						try {
						JSONObject object = data.getJSONObject(i);

						StocknoQuestionBean bean = new StocknoQuestionBean();
						bean.setQuestionid(object.getInt("questionid"));
						bean.setContent(object.getString("content"));
						bean.setQuestiondate(object.getString("questiondate"));
						bean.setAuthor(object.getString("author"));
						bean.setUserid(object.getInt("userid"));
						bean.setIsguest(object.getInt("isguest"));
						bean.setAuthorheadimg(object.getString("authorheadimg"));
						bean.setParentauthor(object.getString("parentauthor"));
						bean.setParenttext(object.getString("parenttext"));
						bean.setQuotetype(object.getInt("quotetype"));
						bean.setQuoteid(object.getInt("quoteid"));
						bean.setQuotetitle(object.getString("quotetitle"));
						bean.setQuotecontent(object.getString("quotecontent"));
						bean.setQuotetime(object.getString("quotetime"));
						bean.setQuotehascollect(object.getInt("quotehascollect"));
						bean.setRewardpoints(object.getInt("rewardpoints"));
						bean.setCommandscore(object.getInt("commandscore"));
						bean.setAnswercount(object.getInt("answercount"));
						bean.setDidlike(object.getInt("didlike"));
						bean.setLikecount(object.getInt("likecount"));
						bean.setIscommunity(object.getInt("iscommunity"));
						bean.setIslook(object.getInt("islook"));
						bean.setIsdepth(object.getInt("isdepth"));
						bean.setIsbigv(object.getInt("isbigv"));
						bean.setHtmlcontent(object.getString("htmlcontent"));
						bean.setTitle(object.getString("title"));
						bean.setFromsource(object.getInt("fromsource"));
						JSONArray imgJsonArray = object.getJSONArray("images");
						// The image list is set only when the array has entries, so beans without
						// images keep their default.
						if (imgJsonArray != null && imgJsonArray.length() > 0) {
							List<String> imgs = new ArrayList<String>();
							for (int j = 0; j < imgJsonArray.length(); j++) {
								imgs.add(imgJsonArray.getString(j));
							}
							bean.setImageUrl(imgs);
						}
						comments.add(bean);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// The empty view is only shown when the first page yields no rows at all; later
				// empty pages leave the list as it is.
				if (mPageIndex == 1 && comments.size() == 0) {
					setIsNotData(true);
				}

				// Incremented after the rows are in, so the next scroll load asks for the
				// following page.
				++mPageIndex;
				String isupdate = json.getString("isupdate");
				if (!TextUtils.isEmpty(isupdate)) {
					// Expects two comma-separated values. For "1,0", flags 1, 2 and 3 are all
					// cleared, then flag 1 is set because the first value is 1, and flag 2 stays
					// off.
					String[] is = isupdate.split(",");
					int clew = Integer.valueOf(is[0]);
					int diayan = Integer.valueOf(is[1]);


					mActivity.setShowUp(1, false);
					mActivity.setShowUp(3, false);
					mActivity.setShowUp(2, false);

					if (clew == 1) {
						mActivity.setShowUp(1, true);
					}
					if (diayan == 1) {
						mActivity.setShowUp(2, true);
					}
				}
				adapter.notifyDataSetChanged();

			} else {
				// On a non-success status the empty view appears only for page 1; the message is
				// shown only when the status does not end in "002".
				if (mPageIndex == 1) {
					setIsNotData(true);
				}
				if (!status.endsWith("002")) {
					showCustomToast("002暂无数据");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void setIsNotData(boolean isShow) {
		if (isShow) {
			frameView.setVisibility(View.GONE);
			notData.setText(mContext.getResources().getText(R.string.no_comment2));
			notData.setVisibility(View.VISIBLE);
		} else {
			frameView.setVisibility(View.VISIBLE);
			notData.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			 Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// All startActivityForResult calls here use 23, so any of those screens returning OK
			// reloads page 1.
			if (requestCode == 23) {
				mPageIndex = 1;
				loadComments(true);
			}
		}
	}

	private void loadCommentALike(int type,
			int praisetype, int questionid, final int position, final int isType) {
		// The call's boolean result picks the branch: true shows the loading dialog while the
		// request runs, and false only shows a message.
		if (managerTan.postQuestionPraise(mContext, type,
				praisetype, questionid, new ApiResponseInterface() {

					@Override
					public void onResponse(JSONObject json) {
						CommentALikeListener(json, position, isType);
					}

			@Override
			public void onError(Request request) {
				showCustomToast("网络异常");
			}
				})) {
			if (!mLoadingDialog.isShowing()) {
				showLoading();
			}
		} else {
			showCustomToast("无网络");
		}
	}

	private void CommentALikeListener(JSONObject json, int position,
			int type) {
		// The loading dialog is closed before parsing, so it also closes when the status is a
		// failure.
		if (mLoadingDialog.isShowing()) {
			dismissLoading();
		}
		try {
			String status = json.getString("status");
			if (status.endsWith("001")) {
				showCustomToast("点赞成功");
				// position is the list index passed from setZhan, so the bean at that index gets
				// the update.
				StocknoQuestionBean comment = comments.get(position);

					// type above 0 updates the summary fields, and otherwise the question fields;
					// for example, a likecount of 4 becomes 5 and didlike becomes 1.
					if (type > 0) {
						comment.setAdidlike(1);
						comment.setAlikecount(comment.getAlikecount() + 1);
					} else {
						comment.setDidlike(1);
						comment.setLikecount(comment.getLikecount() + 1);
					}

				adapter.notifyItemChanged(position);
			} else {
				showCustomToast("点赞失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		mPageIndex = 1;
		loadComments(true);
	}

	@Override
	public boolean setCompositorClick(int position) {
		showSortDialog();
		return false;
	}

	@Override
	public void setCiteClick(Object questBean) {
		StocknoQuestionBean bean = (StocknoQuestionBean)questBean;
		Intent intent = new Intent(mContext, ExampleCreamWebActivity.class);
		intent.putExtra("title", "线索详情");
		intent.putExtra("id", 0);
		intent.putExtra("heart", bean.getQuotehascollect());
		intent.putExtra("stockNo", mStockno);
		intent.putExtra("clew", 1);
		intent.putExtra("collectstype", bean.getQuotetype());
		intent.putExtra("collectsvalue", bean.getQuoteid());
		intent.putExtra("clewtitle", bean.getQuotetitle());
		startActivityForResult(intent, 23);
	}
	
	@Override
	public void setZhan(StocknoQuestionBean bean, int isType, int position) {
		int dianzan;
		int id;
		
			// isType chooses between the summary id and like flag and the question id and like
			// flag. An item already liked sends no request.
			if (isType > 0) {
				dianzan = bean.getAdidlike();
				id = bean.getSummaryid();
			}else{
				dianzan = bean.getDidlike();
				id = bean.getQuestionid();
			}
			
			if (dianzan > 0) {
				showCustomToast("已经赞过啦");
			} else {

				loadCommentALike(0, 0, id, position, isType);

			}
		
	}
	
	@Override
	public void setDiaolog() {
		if (dialog == null) {
			// Built once and reused; its ok button comes back to onClick as btn_ok_dialog, which
			// dismisses it.
			dialog = showWarmingDialog(mContext.getString(R.string.main_1),
					mContext.getString(R.string.dialog_6), this, false);
		}
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null bean is ignored. Summary beans open AbnormalidInnerActivity and question beans
		// open IssueInsideActivity, both with request code 23.
		StocknoQuestionBean bean = adapter.getItem(position);
		if(bean!=null) {
			if (bean.isABean()) {
				Intent intent = new Intent(mContext,
						AbnormalidInnerActivity.class);
				intent.putExtra("data", bean);
				intent.putExtra("stockname", mStockName);
				intent.putExtra("stockno", mStockno);
				startActivityForResult(intent, 23);
			}else {
				// islook is set to 0 and the list redrawn before the detail screen opens.
				bean.setIslook(0);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(mContext, IssueInsideActivity.class);
				intent.putExtra("data", bean);
				intent.putExtra("stockname", mStockName);
				intent.putExtra("stockno", mStockno);
				startActivityForResult(intent, 23);
			}
		}
	}


	/**
	 * Static, so every instance shares one reference; the listener below dismisses whatever dialog
	 * it currently holds.
	 */
	private static Dialog dialog2;
	/**
	 * Non-visitors open SendQuizActivity with request 23 (note the extra key "stockon"), so a
	 * successful return reloads page 1. Visitors get a dialog whose ok button opens LoginActivity.
	 */
	public void MainClick(){
		boolean isVisitor;
		isVisitor = userService.isVisitor();
		if (!isVisitor) {
			Intent i = new Intent(mContext, SendQuizActivity.class);
			i.putExtra("stockname", mStockName);
			i.putExtra("stockon", mStockno);
			startActivityForResult(i, 23);
		} else {
			dialog2 = showWarmingDialog(
					getString(R.string.dialog_4),
					R.string.dialog_5,
					R.string.dialog_6,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
								case R.id.btn_cancle_dialog:
									if (dialog2 != null) {
										dialog2.dismiss();
									}
									break;
								case R.id.btn_ok_dialog:
									if (dialog2 != null) {
										dialog2.dismiss();
									}
									startActivity(new Intent(mContext,
											LoginActivity.class));

									break;
							}
						}
					}, true);
		}
	}

}
