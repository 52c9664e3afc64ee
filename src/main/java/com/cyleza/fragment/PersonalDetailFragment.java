/*
 * Shows a pull-to-refresh, page-by-page list of question posts for the user whose id is taken from
 * the hosting PersonalDetailActivity on attach. A visibility hint schedules a check that fetches
 * page 1 from /User/personquestion only once the views exist and the list is still empty.
 * Pull-to-refresh restarts at page 1, and stopping a scroll at the list bottom fetches the next
 * page while the server reports more. dealJsonData turns each response into DailyheadBean rows,
 * advances pageindex on success and switches between the list and the empty-data view. The refresh
 * spinner doubles as the busy flag that keeps scroll-triggered requests from overlapping.
 */
package com.cyleza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.cyleza.http.OkHttpRequestManager;
import com.cyleza.http.OkHttpRequestUtil;
import com.cyleza.ui.ExampleCreamWebActivity;
import com.cyleza.ui.IssueInsideActivity;
import com.cyleza.ui.PersonalDetailActivity;
import com.cyleza.utils.Util;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener,
		DiaoYanAdapter.DiaoYanListOnClick {

	/**
	 * Set by the cast in onAttach, so hosting this fragment in any other activity type throws
	 * ClassCastException there.
	 */
	private PersonalDetailActivity personalDeatail;
	private SwipeRefreshLayout refresh;
	private ListView listView;
	private List<DailyheadBean> list;
	private IssueListAdapter adapter;
	/**
	 * Next 1-based page to request: it is reset to 1 for a reload and incremented after each
	 * success response, so after page 1 loads it is 2 and the next bottom scroll asks for page 2.
	 */
	private int pageindex = 1;
	private int pagesize = 15;
	private String userid;
	private static final String TAG = PersonalDetailFragment.class.getName();
	/**
	 * Recomputed by onScroll on every scroll event and read by onScrollStateChanged to decide
	 * whether to load more.
	 */
	private boolean isBottom;
	/**
	 * Copied from each success response and handed to the adapter; only the value 1 lets a bottom
	 * scroll request another page.
	 */
	private int hasmore = 0;
	private TextView noData;

	private boolean isHint;
	/**
	 * Becomes true only at the end of initView; while it is false the delayed runnable returns
	 * before touching list, which stays null until initView creates it.
	 */
	private boolean isShowView;
	private Handler handler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// userid is copied once here, so a later change to the activity's field is not seen; a
		// null id is sent as the text "null" because String.valueOf receives a null object.
		personalDeatail = (PersonalDetailActivity) activity;
		userid = personalDeatail.userid;
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isHint = isVisibleToUser;
		// Removing the pending check before posting a new one means that when hints arrive in
		// quick succession, only the last one within 300 ms runs the check. A hint delivered
		// before initView loads nothing unless the view is ready when the delay ends.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 300);
	}

	// 当页面被选中时才加载数据
	Runnable runnable = new Runnable() {
		public void run() {
			if (isHint && isShowView) {
				// An empty list means nothing has been loaded yet, so page 1 is fetched; otherwise
				// the rows already loaded are only redrawn.
				if (list.size() <= 0) {
					pageindex = 1;
					requestData();
				} else {
					adapter.notifyDataSetChanged();
				}

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.personal_fragment_activity,container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		noData = (TextView) getView().findViewById(R.id.not_data);
		refresh = (SwipeRefreshLayout) getView().findViewById(R.id.personal_refresh);
		refresh.setColorSchemeResources(R.color.orange_color);
		refresh.setProgressBackgroundColorSchemeResource(R.color.bg_color);
		refresh.setOnRefreshListener(this);

		listView = (ListView) getView().findViewById(R.id.personal_view);
		list = new ArrayList<DailyheadBean>();
		// The fragment is passed as the adapter's DiaoYanListOnClick callback, which is how
		// setCiteClick is reached; dealJsonData edits list in place and then calls
		// notifyDataSetChanged.
		adapter = new IssueListAdapter(getActivity(), list, this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		isShowView = true;
	}

	private void requestData() {
		// With a network type of 0 no request is sent and pageindex stays as it is; the spinner is
		// stopped so a pull-to-refresh does not keep spinning.
		if (Util.isNetType(getActivity()) == 0) {
			if(refresh.isRefreshing()){
				refresh.setRefreshing(false);
			}
			showCustomToast("当前网络不可用，请检查");
		}else{
			// Turning the spinner on marks a request as in flight, which onScrollStateChanged
			// checks before loading more; dealJsonData and onError both turn it off.
			if(!refresh.isRefreshing()){
				refresh.setRefreshing(true);
			}
			List<AParameter> prams = new ArrayList<AParameter>();
			prams.add(new AParameter("userid", String.valueOf(userid)));
			prams.add(new AParameter("pageindex", String.valueOf(pageindex)));
			prams.add(new AParameter("pagesize", String.valueOf(pagesize)));

			Request request = OkHttpRequestUtil.getOkHttpRequest(getActivity(),
					prams, "/User/personquestion", TAG);
			OkHttpRequestManager.addRequest(request, new ApiResponseInterface() {

				@Override
				public void onResponse(JSONObject json) {

					try {
						dealJsonData(json);
					} catch (JSONException e) {
						// A JSONException from a missing or mistyped field stops parsing partway.
						// Beans added before it stay in the list and are redrawn here, while
						// pageindex is not advanced, so the same page is requested next time.
						e.printStackTrace();
						adapter.notifyDataSetChanged();
					}

				}

				@Override
				public void onError(Request request) {
					if(refresh.isRefreshing()){
						refresh.setRefreshing(false);
					}
				}
			});
		}
	}

	protected void dealJsonData(JSONObject json) throws JSONException {
		// The spinner is stopped before any parsing, so it also ends when parsing throws.
		if(refresh.isRefreshing()){
			refresh.setRefreshing(false);
		}

		if (null != json) {
			String status = json.getString("status");
			if (!TextUtils.isEmpty(status)) {
				// Only the last three characters are compared, so a status of "10001" counts as
				// success just like "001".
				if (status.endsWith("001")) {
					setNotData(false);
					// Page 1 replaces the list, as on pull-to-refresh; later pages append.
					if (pageindex == 1) {
						list.clear();
					}
					// A missing hasmore or data key throws here, which leaves a page-1 response
					// with an already cleared list.
					hasmore = json.getInt("hasmore");
					adapter.setHasmore(hasmore);
					JSONArray array = json.getJSONArray("data");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {

							// Every key read below must be present, since org.json getInt and
							// getString throw on a missing key instead of returning a default.
							DailyheadBean bean = new DailyheadBean();
							JSONObject obj = array.getJSONObject(i);
							bean.setQuestionid(obj.getInt("questionid"));
							bean.setStockno(obj.getString("stockno"));
							bean.setStockname(obj.getString("stockname"));
							bean.setStockimg(obj.getString("stockimg"));
							bean.setType(obj.getInt("type"));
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
							bean.setIslook(obj.getInt("islook"));
							bean.setIsbigv(obj.getInt("isbigv"));
							bean.setHtmlcontent(obj.getString("htmlcontent"));
							bean.setTitle(obj.getString("title"));
							bean.setFromsource(obj.getInt("fromsource"));

							JSONArray imageArray = obj.getJSONArray("images");
							// images is set only when the array has entries, so a bean without
							// images keeps the DailyheadBean default.
							if (imageArray != null && imageArray.length() > 0) {
								List<String> images = new ArrayList<String>();
								for (int j = 0; j < imageArray.length(); j++) {
									images.add(imageArray.getString(j));
								}
								bean.setImages(images);
							}
							list.add(bean);

						}
					}
					// Advanced even when data is empty; for example, a page 3 with no rows still
					// moves pageindex to 4.
					pageindex++;
					adapter.notifyDataSetChanged();
				} else if (status.endsWith("002")) {
					setNotData(true);
				} else {
					setNotData(true);
					showCustomToast("网络异常");
				}
			}
		}
	}
	/**
	 * 设置暂无数据
	 */
	private void setNotData(boolean isNot){
		// Hides the whole SwipeRefreshLayout, not just the rows, so pull-to-refresh cannot be used
		// while the empty-data view is shown.
		if(isNot){
			refresh.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}else{
			refresh.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean setCompositorClick(int type) {
		return false;
	}

	@Override
	public void setCiteClick(Object questBean) {
		// Called by the adapter with a row item that must be a DailyheadBean. It opens the quoted
		// clue page with the quote's type, id, title and collect state, a fixed id of 0 and a clew
		// flag of 1.
		DailyheadBean bean= (DailyheadBean) questBean;
		Intent intent = new Intent(mContext, ExampleCreamWebActivity.class);
		intent.putExtra("title", "线索详情");
		intent.putExtra("id", 0);
		intent.putExtra("heart",bean.getQuotehascollect());
		intent.putExtra("stockNo", bean.getStockno());
		intent.putExtra("clew", 1);
		intent.putExtra("collectstype", bean.getQuotetype());
		intent.putExtra("collectsvalue", bean.getQuoteid());
		intent.putExtra("clewtitle", bean.getQuotetitle());
		startActivity(intent);
	}

	@Override
	public void setZhan(StocknoQuestionBean questBean, int type, int position) {

	}

	@Override
	public void setDiaolog() {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page loads only once scrolling stops at the bottom; the isRefreshing check
        // keeps a second request from starting while one is in flight.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom){
            if(hasmore==1 && !refresh.isRefreshing()){
				requestData();
			}
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
		// isBottom is set only when the last item is visible and its bottom edge equals
		// view.getBottom(); for example, firstVisibleItem 10 plus 5 visible rows equals a total of
		// 15.
		int lastItem = firstVisibleItem + visibleItemCount;
        isBottom = false;
        if (lastItem == totalItemCount){
        	View itemview = view.getChildAt(view.getChildCount() - 1);
            if (itemview != null && view.getBottom() == itemview.getBottom()) {
            	isBottom = true;
			}
        }
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the response replace the list instead of appending to it.
		pageindex = 1;
		requestData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DailyheadBean bean = list.get(position);
		Intent intent = new Intent(mContext, IssueInsideActivity.class);
		intent.putExtra("data", bean);
		intent.putExtra("stockname", bean.getStockname());
		intent.putExtra("stockno", bean.getStockno());

		// Started for a result, so any reply comes back under request code 5316.
		startActivityForResult(intent, 5316);
	}
}
