/*
 * Shows a paged, pull-to-refresh list of question posts for one tab, and picks one of three
 * backends from the "type" argument and the host activity. postType is the single entry point. It
 * checks the network, then calls postData2 (type 1280), postData3 (inside NewMainActivity) or
 * postData. Each response parser clears the shared data list on page 1, appends parsed
 * DailyheadBean items, advances pageindex and tells the adapter whether more pages exist. Reloads
 * come from a swipe, from stopping at the list bottom, from becoming visible, from an EventBus
 * DailyheadBean event, from a RESULT_OK return from the detail screen, and from resuming after
 * five visible minutes stopped.
 */
package com.cyleza.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.adapter.DiaoYanAdapter;
import com.cyleza.adapter.IssueListAdapter;
import com.cyleza.data.DailyheadBean;
import com.cyleza.data.StocknoQuestionBean;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.http.OkHttpRequestManager;
import com.cyleza.http.OkHttpRequestUtil;
import com.cyleza.ui.EveryDayFragmentActivity;
import com.cyleza.ui.ExampleCreamWebActivity;
import com.cyleza.ui.IssueInsideActivity;
import com.cyleza.ui.NewMainActivity;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.Util;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问吧首页面tab - listfragment
 */
public class IssueListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, DiaoYanAdapter.DiaoYanListOnClick, View.OnClickListener {
	/**
	 * log标签
	 */
	private static final String TAG = IssueListFragment.class.getName();

	/**
	 * 提示dialog
	 */
	private Dialog dialog;

	/**
	 * 社区ID
	 */
	private int communityid;

	/**
	 * 是否滑动到底部
	 */
	private boolean isBottom;
	
	/**
	 * HTTP请求管理
	 */
	private HttpManagerTan managerTan;
	
	/**
	 * listview刷新布局
	 */
	private SwipeRefreshLayout refreshListView;
	
	/**
	 * listview：显示问答
	 */
	private ListView listView;
	
	/**
	 * 当前分页
	 */
	private int pageindex = 1;
	
	/**
	 * 当前是否还有更多数据
	 */
	private int mHasmore;
	
	/**
	 * 加载布局adapter
	 */
	private IssueListAdapter adapter;
	
	/**
	 * 获取问答数据
	 */
	private List<DailyheadBean> data;
	
	/**
	 * 传过来的类型
	 */
	private int type;
	
	/**
	 * 无数据的textView,根据分类和当前用户登录状态显示响应文本
	 */
	private TextView mNotDataView;

	/**
	 * 所属的主界面，不在主界面时为null
	 */
	private NewMainActivity mainActivity;

	private TextView tvType;

	/**
	 * 是否可见
	 */
	private boolean isHint;
	
	/**
	 * 是否显示View
	 */
	private boolean isShowView;

	/**
	 * 是否是新提问
	 */
	private boolean isNewIssue;

	/**
	 * Bound to the looper of the thread that creates the fragment; delays both runnables so that
	 * triggers arriving close together are merged into one.
	 */
	private Handler handler = new Handler();

	/**
	 * Runs 399 ms after a visibility change or a new-issue event. It reloads from page 1 only when
	 * the tab is visible and its views exist, and when the list is empty or a new issue was
	 * flagged; otherwise it only redraws the adapter.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// isShowView stays false until initView runs, so data, which is null before then, is
			// never read by an early visibility callback.
			if (isHint && isShowView) {
				if (data.size() > 0) {
					// 如果有新提问 必有刷新
					if (isNewIssue) {
						isNewIssue = false;
						pageindex = 1;
						postType();
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					isNewIssue = false;
					pageindex = 1;
					postType();
				}
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getArguments() must be non-null when the fragment is attached; a missing "type" or
		// "communityid" key reads as 0.
		type = getArguments().getInt("type");
		communityid = getArguments().getInt("communityid");
        // mainActivity stays null in any other host, which makes postType use postData instead of
        // postData3 and changes the empty-view text.
        if (activity instanceof NewMainActivity) {
            mainActivity = ((NewMainActivity) activity);
        }
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_issue_list_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView calls getView(), which is only available after onCreateView has returned the
		// inflated layout.
		initView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isHint = isVisibleToUser;
		// Removing the pending run first means several visibility changes within 399 ms produce a
		// single run, which then sees the latest isHint.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 399);
	}

	/**
	 * Set by runnable2 when the fragment stayed stopped for five minutes while visible; onResume
	 * consumes it to force a page-1 reload.
	 */
	private boolean isRef = false;

	@Override
	public void onResume() {
		super.onResume();
		// Cancelling here means a stop shorter than five minutes never sets isRef, so a quick
		// return does not reload.
		handler.removeCallbacks(runnable2);
		if (isRef) {
			isRef = false;
			pageindex = 1;
			postType();
		}
	}

	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			if (isHint) {
				isRef = true;
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		// Drops any pending visibility reload so nothing is fetched while stopped.
		handler.removeCallbacks(runnable);
		// 5 * 60 * 1000 = 300000 ms, so runnable2 fires only if the fragment is still stopped five
		// minutes later.
		handler.postDelayed(runnable2, 5 * 60 * 1000);
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(runnable2);
		// Releases requests under the class-name key and cancels those tagged TAG + type, the tag
		// that postData and postData3 attach to their requests; EventBus unregistration pairs with
		// the register call in initView.
		managerTan.endRequest(this.getClass().getName()); //释放接口
        OkHttpRequestManager.cancelAll(TAG + type);
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		managerTan = HttpManagerTan.getHttpManagerTan();
		mNotDataView = (TextView) getView().findViewById(R.id.tv_main_not_data);
		refreshListView = (SwipeRefreshLayout) getView().findViewById(R.id.issue_list_refresh);
		listView = (ListView) getView().findViewById(R.id.issue_list_view);
		refreshListView.setColorSchemeResources(R.color.orange_color);
		refreshListView.setProgressBackgroundColorSchemeResource(R.color.bg_color);
		refreshListView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		// The adapter holds this same list, so the parsers change it in place and only need
		// notifyDataSetChanged to show the new rows.
		data = new ArrayList<>();
		adapter = new IssueListAdapter(mContext, data, this);
        listView.setAdapter(adapter);

	// Enables the visibility runnable and starts delivery of DailyheadBean events to
	// onEventMainThread.
	isShowView = true;
	EventBus.getDefault().register(this);
	}
	
	/**
	 * 滑动到底部时加载更多
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling stops at the bottom, the last response reported
		// more pages (mHasmore > 0), and no load is running. Every post method turns the refresh
		// indicator on, so that indicator also works as the in-flight flag. pageindex was already
		// advanced by the last parse.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (isBottom && mHasmore > 0 && !refreshListView.isRefreshing()) { 
				postType();
			}

		}
	}
	
	/**
	 * 判断是否滑动到底部
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 判断当前是否是最后一条数据
		int position = firstVisibleItem + visibleItemCount;
		// Reset on every scroll event. Example: first 10, visible 5, total 15 gives position 15 ==
		// total, so the last child's bottom edge is compared with the list's bottom, and isBottom
		// is true only when it is fully in view.
		isBottom = false;
		if (position == totalItemCount) {
			// 获取到最后一个itemView
			View itemview = view.getChildAt((view.getChildCount() - 1));
			if (itemview != null && view.getBottom() == itemview.getBottom()) {
				isBottom = true;
			}
		}
	}
	
	/**
	 * 刷新获取新数据
	 */
	@Override
	public void onRefresh() {
		// Page 1 makes the parser clear the list before adding, so a refresh replaces rather than
		// appends.
		pageindex = 1;
		postType();
	}

	
	/**
	 * 处理请求
	 */
	private void postType() {
		// A result of 0 from Util.isNetType is treated as offline: no request is sent, the
		// indicator is cleared, and the adapter gets the same setHasmore(10) that the request
		// error callbacks use.
		if (Util.isNetType(mContext) == 0) {
			showCustomToast("当前网络不可用，请检查");
			if (refreshListView.isRefreshing()) {
				refreshListView.setRefreshing(false);
			}
			adapter.setHasmore(10);
			adapter.notifyDataSetChanged();
		} else {
			// Type 1280 always goes to postData2, whatever the host activity is.
			if (type == 1280) {
				postData2();
			} else {
				// 在主界面时使用新接口
				if (mainActivity != null) {
					postData3();
				} else {
					postData();
				}
			}
		}
	}

	/**
	 * 主界面的数据请求
	 */
	private void postData3() {
		// Turned on before sending, which also blocks onScrollStateChanged from starting a second
		// load until the response or error clears it.
		if (!refreshListView.isRefreshing()) {
			refreshListView.setRefreshing(true);
		}
        List<AParameter> parameters = new ArrayList<>();
        parameters.add(new AParameter("type", String.valueOf(type)));
        parameters.add(new AParameter("pageindex", String.valueOf(pageindex)));
        // Page size is fixed at 15, the same value postData and postData2 send.
        parameters.add(new AParameter("pagesize", "15"));
        // The TAG + type tag ties this request to this tab so that onDestroyView can cancel it.
        Request request = OkHttpRequestUtil.getOkHttpRequest(mContext, parameters, "/AbnormalStocks/index", TAG + type);
        OkHttpRequestManager.addRequest(request, new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject json) {
                listener3(json);
            }

            @Override
            public void onError(Request request) {
                if (refreshListView.isRefreshing()) {
                    refreshListView.setRefreshing(false);
                }
                adapter.setHasmore(10);
                adapter.notifyDataSetChanged();
                showCustomToast("网络异常");
            }
        });
	}

	/**
	 * 主界面的数据解析
	 *
	 * @param json
	 */
	private void listener3(JSONObject json) {
		// The indicator is cleared before parsing, so it goes off even when parsing throws.
		if (refreshListView.isRefreshing()) {
			refreshListView.setRefreshing(false);
		}
		// The clear happens before the status check, so a failed page-1 response leaves the list
		// empty with the empty view shown.
		if (pageindex == 1) {
			data.clear();
		}
		try {
			String status = json.getString("status");
			// hasmore, reminder and isupdate are read before the status check: a failed response
			// still updates mHasmore, and a missing key throws and skips the whole page.
			mHasmore = json.getInt("hasmore");
			String reminder = json.getString("reminder");
			String isupdate = json.getString("isupdate");
            LogUtils.d(TAG, "多少更新：" + isupdate);
			// Passes the server's reminder text and update flag to the host activity.
			if (mainActivity != null) {
				mainActivity.reminderUpdata(reminder);
				mainActivity.changePoit(isupdate);
			}
			
			// Any status string ending in "001" counts as success.
			if (status.endsWith("001")) {
				notDataView(false);
				JSONArray array = json.getJSONArray("data");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						DailyheadBean bean = new DailyheadBean();
						bean.setAnswercount(object.getInt("answercount"));// 回答数量
						bean.setAuthor(object.getString("author"));// 发布者
						bean.setAuthorheadimg(object.getString("authorheadimg"));// 发布者头像
						bean.setCommandscore(object.getInt("commandscore"));// 推荐得分
						bean.setContent(object.getString("content"));// 问题内容
						bean.setDidlike(object.getInt("didlike"));
						bean.setIsguest(object.getInt("isguest"));// 是否是游客
						bean.setLikecount(object.getInt("likecount"));// 点赞数
						bean.setParentauthor(object.getString("parentauthor"));// 追答人名称
						bean.setParenttext(object.getString("parenttext"));// 追答内容
						bean.setQuestiondate(object.getString("questiondate"));// 提问时间
						bean.setQuotetype(object.getInt("quotetype"));// 引用类型
						bean.setQuestionid(object.getInt("questionid"));// 当前问题id
						bean.setQuotecontent(object.getString("quotecontent"));// 引用内容
						bean.setQuotehascollect(object.getInt("quotehascollect"));// 是否收藏
						bean.setQuoteid(object.getInt("quoteid"));// 当前引用id
						bean.setQuotetime(object.getString("quotetime"));// 引用时间
						bean.setQuotetitle(object.getString("quotetitle"));// 引用标题
						bean.setRewardpoints(object.getInt("rewardpoints"));// 悬赏积分
						bean.setStockimg(object.getString("stockimg"));// 股票图标地址
						bean.setStockname(object.getString("stockname"));// 股票名称
						bean.setStockno(object.getString("stockno"));// 股票代码
						bean.setType(object.getInt("type"));// 类型
						bean.setUserid(object.getInt("userid"));// 发布者ID
						bean.setIslook(object.getInt("islook"));// 是否已经看过
						bean.setIsdepth(object.getInt("isdepth"));// 是否深度
						bean.setIsbigv(object.getInt("isbigv"));// 是否是大V
						bean.setHtmlcontent(object.getString("htmlcontent"));
						bean.setTitle(object.getString("title"));
						bean.setFromsource(object.getInt("fromsource"));
						// getJSONArray throws when "images" is missing, and the catch below then
						// drops this item and every later item of the page. It also skips
						// pageindex++.
						JSONArray ja = object.getJSONArray("images");
						if (ja != null && ja.length() > 0) {
							List<String> imgs = new ArrayList<>();
							for (int j = 0; j < ja.length(); j++) {
								imgs.add(ja.getString(j));
							}
							bean.setImages(imgs);
						}
						data.add(bean);
					}
				} else {
					// A successful response with an empty or null data array shows the empty view
					// instead of the list.
					notDataView(true);
				}
				// Advanced after every successful response, even one with no items. Example: after
				// page 1 loads, pageindex is 2, so the next bottom scroll requests page 2.
				pageindex++;
				adapter.setHasmore(mHasmore);
				adapter.notifyDataSetChanged();
			} else {
				notDataView(true);
			}
		} catch (JSONException e) {
			// Items added before the failing one stay in data and are shown by this redraw; the
			// indicator was already cleared at the top.
			e.printStackTrace();
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 提问界面的数据请求
	 */
	private void postData2() {
		// Requests through HttpManagerTan with communityid, pageindex and a page size of 15, and
		// routes the response to MaybeconcernListener.
		if (!refreshListView.isRefreshing()) {
			refreshListView.setRefreshing(true);
		}

		// A false return means the request was not sent: no callback will turn the refresh
		// indicator off, so it is turned off here.
		if (!managerTan.postMaybeconcern(mContext, communityid, pageindex, 15, new ApiResponseInterface() {
			@Override
			public void onResponse(JSONObject json) {
				MaybeconcernListener(json);
			}

			@Override
			public void onError(Request request) {
				if (refreshListView.isRefreshing()) {
					refreshListView.setRefreshing(false);
				}
				adapter.setHasmore(10);
				adapter.notifyDataSetChanged();
				showCustomToast(getString(R.string.NET_NOT_TEXT));
			}
		})) {
			showCustomToast(getString(R.string.NET_NOT_TEXT));
			refreshListView.setRefreshing(false);
		}
	}

	/**
	 * 提问界面的数据解析
	 * @param json
	 */
	private void MaybeconcernListener(JSONObject json) {
		// Parses like listener3 but reads no reminder or isupdate keys and never sets type or
		// islook, so those bean fields keep their defaults.
		if (refreshListView.isRefreshing()) {
			refreshListView.setRefreshing(false);
		}
		if (pageindex == 1) {
			data.clear();
		}

		try {
			String status = json.getString("status");
			mHasmore = json.getInt("hasmore");
			if (status.endsWith("001")) {
				notDataView(false);
				JSONArray array = json.getJSONArray("data");
				// Unlike the other parsers, an empty array here does not show the empty view;
				// notDataView(false) above has already made the list visible.
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						DailyheadBean bean = new DailyheadBean();
						JSONObject obj = array.getJSONObject(i);
						bean.setQuestionid(obj.getInt("questionid"));
						bean.setStockno(obj.getString("stockno"));
						bean.setStockname(obj.getString("stockname"));
						bean.setStockimg(obj.getString("stockimg"));
						bean.setContent(obj.getString("content"));
						bean.setQuestiondate(obj.getString("questiondate"));
						bean.setAuthor(obj.getString("author"));
						bean.setUserid(obj.getInt("userid"));
						bean.setIsguest(obj.getInt("isguest"));
						bean.setAuthorheadimg(obj.getString("authorheadimg"));
						bean.setParentauthor(obj.getString("parentauthor"));
						bean.setParenttext(obj.getString("parenttext"));
						bean.setQuoteid(obj.getInt("quoteid"));
						bean.setQuotetitle(obj.getString("quotetitle"));
						bean.setQuotecontent(obj.getString("quotecontent"));
						bean.setQuotetime(obj.getString("quotetime"));
						bean.setQuotehascollect(obj.getInt("quotehascollect"));
						bean.setRewardpoints(obj.getInt("rewardpoints"));
						bean.setCommandscore(obj.getInt("commandscore"));
						bean.setAnswercount(obj.getInt("answercount"));
						bean.setDidlike(obj.getInt("didlike"));
						bean.setLikecount(obj.getInt("likecount"));
						bean.setQuotetype(obj.getInt("quotetype"));
						
						bean.setIsdepth(obj.getInt("isdepth"));
						bean.setIsbigv(obj.getInt("isbigv"));
						bean.setHtmlcontent(obj.getString("htmlcontent"));
						bean.setTitle(obj.getString("title"));
						bean.setFromsource(obj.getInt("fromsource"));
						
						
						JSONArray ja = obj.getJSONArray("images");
						if (ja != null && ja.length() > 0) {
							List<String> imgs = new ArrayList<>();
							for (int j = 0; j < ja.length(); j++) {
								imgs.add(ja.getString(j));
							}
							bean.setImages(imgs);
						}
						data.add(bean);
					}
				}
				// pageindex moves to the next page only on a successful status, so a later bottom
				// scroll asks for the page after this one.
				pageindex++;
				adapter.setHasmore(mHasmore);
				adapter.notifyDataSetChanged();
			} else {
				notDataView(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 按社区请求数据
	 */
	private void postData() {
		// Same flow as postData3, but it also sends communityid and calls a different endpoint
		// path.
		if (!refreshListView.isRefreshing()) {
			refreshListView.setRefreshing(true);
		}

        List<AParameter> parameters = new ArrayList<>();
        parameters.add(new AParameter("type", String.valueOf(type)));
        parameters.add(new AParameter("communityid", String.valueOf(communityid)));
        parameters.add(new AParameter("pageindex", String.valueOf(pageindex)));
        parameters.add(new AParameter("pagesize", "15"));
        Request request = OkHttpRequestUtil.getOkHttpRequest(mContext, parameters, "/AbnormalStocks/newdailyheadlines", TAG + type);
        OkHttpRequestManager.addRequest(request, new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject json) {
                listener(json);
            }

            @Override
            public void onError(Request request) {
                if (refreshListView.isRefreshing()) {
                    refreshListView.setRefreshing(false);
                }
                adapter.setHasmore(10);
                adapter.notifyDataSetChanged();
                showCustomToast("网络异常");
            }
        });
		
	}

	/**
	 * 按社区请求的数据解析
	 *
	 * @param json
	 */
	private void listener(JSONObject json) {

		// Same parsing as listener3 for this endpoint; the keys read before the status check must
		// be present or the page is skipped.
		if (refreshListView.isRefreshing()) {
			refreshListView.setRefreshing(false);
		}
		if (pageindex == 1) {
			data.clear();
		}
		try {
			String status = json.getString("status");
			mHasmore = json.getInt("hasmore");
			
			// A missing reminder or isupdate key throws here, before any item is parsed.
			String reminder = json.getString("reminder");
			String isupdate = json.getString("isupdate");
            LogUtils.d(TAG, "多少更新：" + isupdate);
			
			if (mainActivity != null) {
				mainActivity.reminderUpdata(reminder);
				mainActivity.changePoit(isupdate);
			}
			
			if (status.endsWith("001")) {
				notDataView(false);
				JSONArray array = json.getJSONArray("data");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						DailyheadBean bean = new DailyheadBean();
						bean.setAnswercount(object.getInt("answercount"));//回答数量
						bean.setAuthor(object.getString("author"));//发布者
						bean.setAuthorheadimg(object.getString("authorheadimg"));//发布者头像
						bean.setCommandscore(object.getInt("commandscore"));//推荐得分
						bean.setContent(object.getString("content"));//问题内容
						bean.setDidlike(object.getInt("didlike"));
						bean.setIsguest(object.getInt("isguest"));//是否是游客
						bean.setLikecount(object.getInt("likecount"));//点赞数
						bean.setParentauthor(object.getString("parentauthor"));//追答人名称
						bean.setParenttext(object.getString("parenttext"));//追答内容
						bean.setQuestiondate(object.getString("questiondate"));//提问时间
						bean.setQuotetype(object.getInt("quotetype"));//引用类型
						bean.setQuestionid(object.getInt("questionid"));//当前问题id
						bean.setQuotecontent(object.getString("quotecontent"));//引用内容
						bean.setQuotehascollect(object.getInt("quotehascollect"));//是否收藏
						bean.setQuoteid(object.getInt("quoteid"));//当前引用id
						bean.setQuotetime(object.getString("quotetime"));//引用时间
						bean.setQuotetitle(object.getString("quotetitle"));//引用标题
						bean.setRewardpoints(object.getInt("rewardpoints"));//悬赏积分
						bean.setStockimg(object.getString("stockimg"));//股票图标地址
						bean.setStockname(object.getString("stockname"));//股票名称
						bean.setStockno(object.getString("stockno"));//股票代码
						bean.setType(object.getInt("type"));//类型
						bean.setUserid(object.getInt("userid"));//发布者ID
						bean.setIslook(object.getInt("islook"));//是否已经看过
						bean.setIsdepth(object.getInt("isdepth"));//是否深度
						bean.setIsbigv(object.getInt("isbigv"));//是否是大V
						bean.setHtmlcontent(object.getString("htmlcontent"));
						bean.setTitle(object.getString("title"));
						bean.setFromsource(object.getInt("fromsource"));
						JSONArray ja = object.getJSONArray("images");
						if (ja != null && ja.length() > 0) {
							List<String> imgs = new ArrayList<>();
							for (int j = 0; j < ja.length(); j++) {
								imgs.add(ja.getString(j));
							}
							bean.setImages(imgs);
						}
						data.add(bean);
					}
				} else {
					notDataView(true);
				}
				pageindex++;
				adapter.setHasmore(mHasmore);
				adapter.notifyDataSetChanged();
			} else {
				notDataView(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 *
	 * 无数据时是否显示的方法
	 * @param isShow 是否显示
	 */
	private void notDataView(boolean isShow){
		// Shows one of the empty view and the swipe layout and hides the other, so pull-to-refresh
		// is unavailable while the empty text is up.
		if(isShow){
			mNotDataView.setVisibility(View.VISIBLE);
			refreshListView.setVisibility(View.GONE);
			// Types 2, 3 and 4 ask a visitor to log in. For logged-in users only types 2 and 3 set
			// text; type 4 keeps whatever text the view already had.
			if (type == 2 || type == 3 || type == 4) {
				if (userService.isVisitor()) {
					mNotDataView.setText("尚未登录，请登录后再试");
				} else {
					if (type == 2) {
						mNotDataView.setText("尚未添加自选股");
					} else if (type == 3) {
						mNotDataView.setText("尚未关注过提问");
					}
				}
			} else {
				// getString needs the fragment attached, so the text is left unchanged when it is
				// not.
				if (isAdded()) {
					if (mainActivity != null){
						mNotDataView.setText(getString(R.string.customize_5));
					}else {
						mNotDataView.setText(getString(R.string.customize_4));
					}
				}
			}
		}else {
			mNotDataView.setVisibility(View.GONE);
			refreshListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Marks the row as looked at locally and redraws it before opening the detail screen;
		// request code 5316 is matched in onActivityResult.
		DailyheadBean bean = adapter.getItem(position);
		bean.setIslook(0);
		adapter.notifyDataSetChanged();

		Intent intent = new Intent(mContext, IssueInsideActivity.class);
		intent.putExtra("data", bean);
		intent.putExtra("stockname", bean.getStockname());
		intent.putExtra("stockno", bean.getStockno());
		startActivityForResult(intent, 5316);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the detail screen reloads page 1; any other result leaves
		// the list as it is.
		if (requestCode == 5316) {
			if (resultCode == Activity.RESULT_OK) {
				pageindex = 1;
				postType();
			}
		}
	}

	/**
	 * EventBus calls this for every posted DailyheadBean. isNewIssue makes runnable reload page 1
	 * even when the list is not empty, but only while the tab is visible.
	 */
	public void onEventMainThread(DailyheadBean bean) {
		isNewIssue = true;
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 399);
	}

	@Override
	public boolean setCompositorClick(int type) {
		return false;
	}

	@Override
	public void setCiteClick(Object questBean) {
		// The cast assumes the adapter passes a DailyheadBean; any other type throws
		// ClassCastException.
		DailyheadBean bean = (DailyheadBean) questBean;
		Intent intent = new Intent(mContext, ExampleCreamWebActivity.class);
		intent.putExtra("title", "线索详情");
		intent.putExtra("id", 0);
		intent.putExtra("heart", bean.getQuotehascollect());
		intent.putExtra("stockNo", bean.getStockno());
		intent.putExtra("clew", 1);
        intent.putExtra("collectstype", bean.getQuotetype());
        intent.putExtra("collectsvalue", bean.getQuoteid());
		intent.putExtra("clewtitle", bean.getQuotetitle());
		startActivity(intent);
	}

	@Override
	public void setZhan(StocknoQuestionBean questBean, int type, int position) {
		// Passes the bean's asummarycontent as "stockno" and its author as "stockname" to the
		// started activity.
		Intent intent = new Intent(mContext, EveryDayFragmentActivity.class);
		intent.putExtra("stockno", questBean.getAsummarycontent());
		intent.putExtra("stockname", questBean.getAuthor());
		startActivity(intent);
	}

	@Override
	public void setDiaolog() {
		// The dialog is built once and reused. This fragment is passed as its click listener, and
		// onClick dismisses it.
		if (dialog == null) {
			dialog = showWarmingDialog(mContext.getString(R.string.main_1), mContext.getString(R.string.dialog_6), this,
					false);
		}

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// The null check covers a click that arrives before setDiaolog has ever built the dialog.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
