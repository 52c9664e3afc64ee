/*
 * Shows a paged, pull-to-refresh list of stock friends for one stock and lets the user pick some
 * of them. The picks are either sent as a question to those friends or, when the host is
 * InviteActivity, handed back as the activity result. onAttach reads the stock number, name and
 * abnormalid from the arguments and sets activityType for invite mode. loadComments posts a paged
 * request whose reply listener fills mData, advances mPageIndex and records mHasmore, which
 * pull-up checks before asking for more. listSelect holds the current picks: the adapter toggles
 * and queries it through setDataSelect and isSelectData, and setSendCount keeps the send button's
 * count in step.
 */
package com.cyleza.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyleza.R;
import com.cyleza.adapter.GuYouAdapter;
import com.cyleza.data.GuYouResponse;
import com.cyleza.data.StockFriendBean;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.ui.EveryDayFragmentActivity;
import com.cyleza.ui.InviteActivity;
import com.cyleza.ui.LoginActivity;
import com.cyleza.ui.PersonalDetailActivity;
import com.cyleza.ui.interactive.SendCommentActivity;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.cyleza.widget.LeadDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuYouFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, GuYouAdapter.GuYouSelectListener
{
	private static final String TAG = GuYouFragment.class.getName();

	private ListView listView;
	private PullToRefreshListView refreshListView;
	private View viewQuiz, viewSelect, notDataView, sendNotShow;
	private ImageView selectImage;
	/**
	 * isShowView turns true only at the end of initView, so setUserVisibleHint never loads before
	 * the views and mData exist.
	 */
	private boolean isShowView, isShowQuiz, isAllSelect;
	private TextView tvQuiz, tvFull, tvSend;

	private Dialog dialog;
	private EveryDayFragmentActivity mActivity;
	private InviteActivity mActivityInvite;
	
	private List<StockFriendBean> mData;
	private List<StockFriendBean> listSelect;
	private GuYouAdapter adapter;
	/**
	 * mHasmore keeps the server's hasmore flag from the last reply; only the value 1 lets a
	 * pull-up fetch another page.
	 */
	private int mPageIndex = 1, mHasmore;
	private String mStockno, mStockName;
	/**
	 * activityType stays 0 unless the host is InviteActivity, where it becomes 100; every
	 * "activityType > 0" check below means invite mode.
	 */
	private int mAbnormalid, activityType;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The arguments are read here, before any view exists, so the fragment must be created
		// with a non-null arguments bundle.
		mStockno = getArguments().getString("stockno");
		mStockName = getArguments().getString("stockname");
		mAbnormalid = getArguments().getInt("abnormalid");
		if(activity instanceof EveryDayFragmentActivity){
			mActivity = (EveryDayFragmentActivity) activity;
		}
		if(activity instanceof InviteActivity){
			mActivityInvite = (InviteActivity) activity;
			activityType = 100;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gu_you_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		// In invite mode the selection bar is shown and page 1 is loaded at once, without waiting
		// for visibility; setShowQuiz leaves listSelect alone here, so the friends preset from the
		// arguments stay picked.
		if (activityType > 0) {
			setShowQuiz(true);
			setSendCount();
			loadComments(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible always restarts from page 1; if rows are already shown, the reload runs
		// without the loading dialog.
		if (isVisibleToUser && isShowView) {
			mPageIndex = 1;
			// 判断是否需要获取数据
			if (mData.size() > 0) {
				loadComments(false);// 后台获取
			} else {
				loadComments(true);
			}
		}
	}

	/**
	 * 初始化对象
	 */
	private void initView() {
		viewQuiz = getView().findViewById(R.id.view_guyou_quiz);// 向股友提问
		viewSelect = getView().findViewById(R.id.view_guyou_select);// 选择股友评论
		tvQuiz = (TextView) getView().findViewById(R.id.tv_guyou_quiz);
		selectImage = (ImageView) getView().findViewById(
				R.id.image_guyou_select);
		tvFull = (TextView) getView().findViewById(R.id.view_guyou_select_full);// 全选
		tvSend = (TextView) getView().findViewById(R.id.view_guyou_select_send);// 发送
		tvFull.setOnClickListener(this);
		tvQuiz.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		selectImage.setOnClickListener(this);
		listSelect = new ArrayList<StockFriendBean>();
		// Only invite mode seeds listSelect with the "entity" list from the arguments, so those
		// friends already count as picked when isSelectData is asked about them.
		if (activityType > 0) {
			List<StockFriendBean> listData = (ArrayList<StockFriendBean>) getArguments()
					.getSerializable("entity");
			if (listData != null) {
				listSelect.addAll(listData);
			}
		}
		mData = new ArrayList<StockFriendBean>();
		refreshListView = (PullToRefreshListView) getView().findViewById(
				R.id.ls_guyou_list);
		listView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(this);
		// The adapter gets mData and this fragment as its select listener; the reply listener
		// fills mData and then calls notifyDataSetChanged.
		adapter = new GuYouAdapter(mContext, mData, this);
		listView.setAdapter(adapter);
		listView.setDivider(mContext.getResources().getDrawable(
				R.color.alpha_color));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		isShowView = true;
		mPageIndex = 1;
		mHasmore = 0;
		notDataView = getView().findViewById(R.id.view_guyou_not_data);
		sendNotShow = getView().findViewById(R.id.view_guyou_not_data_send);
	}

	/**
	 *是否进行引导
	 */
	private void getIsLead(){
		// Shows the guide dialog and stores false under the TAG key, so the check in setNotData,
		// which defaults to true, does not show it again.
		LeadDialog dialog = new LeadDialog(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.lead_logicmap_dialog_layout, null);
		dialog.creates(view).show();
		PreferencesUtil.putBoolean(mContext, TAG, false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_guyou_quiz:// 向股友提问
			// Visitors get a login prompt instead; it is built once and reused, and since this
			// fragment is its listener, its two buttons come back into onClick as
			// btn_cancle_dialog and btn_ok_dialog.
			if (!userService.isVisitor()) {
				setShowQuiz(true);
			} else {
				if (dialog == null) {
					dialog = showWarmingDialog(getString(R.string.dialog_4), R.string.dialog_5, R.string.dialog_6, this,true);
				} else{
				    dialog.show();
				}
			}
			break;
		case R.id.image_guyou_select:// 全选
			 // The image toggles between all and none; "all" copies the whole of mData, so only
			 // pages loaded so far get picked.
			 if (adapter.isAllSelect()) {
				listSelect.clear();
				adapter.setShowAllSelect(false);
				selectImage.setImageResource(R.drawable.icon_point_not);
				tvFull.setTextColor(mContext.getResources().getColor(
						R.color.gray_color));
			} else {
				listSelect.clear();
				listSelect.addAll(mData);
				adapter.setShowAllSelect(true);
				selectImage.setImageResource(R.drawable.icon_point_act);
				tvFull.setTextColor(mContext.getResources().getColor(
						R.color.orange_color));
			}
			setSendCount();
			break;
		// Same toggle as the image, but it also swaps the button text between select-all and
		// select-none.
		case R.id.view_guyou_select_full:
			if (!adapter.isAllSelect()) {
				listSelect.clear();
				listSelect.addAll(mData);
				adapter.setShowAllSelect(true);
				selectImage.setImageResource(R.drawable.icon_point_act);
				tvFull.setTextColor(mContext.getResources().getColor(
						R.color.orange_color));
				setSendCount();
				tvFull.setText("全不选");
			} else {
				listSelect.clear();
				adapter.setShowAllSelect(false);
				selectImage.setImageResource(R.drawable.icon_point_not);
				tvFull.setTextColor(mContext.getResources().getColor(
						R.color.gray_color));
				setSendCount();
				tvFull.setText("全选");
			}
			break;
		case R.id.view_guyou_select_send:
			// The limit of 10 is checked before either mode; with 11 picks a toast is shown and
			// nothing is sent or returned.
			if (listSelect.size() > 10) {
				showCustomToast("选中股友数量不能超过10个");
			} else {
				// Invite mode hands the picks back as the "entity" extra with RESULT_OK and
				// closes; with no picks it closes without setting a result.
				if (activityType > 0) {
					if (listSelect.size() > 0) {
						Intent intent = new Intent();
						intent.putExtra("entity",
								(Serializable) listSelect);
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					} else {
						// 不选择股友退出
						getActivity().finish();
					}
				} else {
					if (listSelect.size() > 0) {
						Intent intent = new Intent(mContext,
								SendCommentActivity.class);
						intent.putExtra("abnormalid", mAbnormalid);
						intent.putExtra("stockname", mStockName);
						intent.putExtra("stockno", mStockno);
						intent.putExtra("type", 1);
						// 获取股友向股友提问的id
						String questionforuser = "";
						for (int i = 0; i < listSelect.size(); i++) {
							if (!TextUtils.isEmpty(questionforuser)) {
								questionforuser = questionforuser + ","
										+ listSelect.get(i).getUserid();
							} else {
								questionforuser = String.valueOf(listSelect
										.get(i).getUserid());
							}
						}
						intent.putExtra("questionforuser", questionforuser);
						intent.putExtra("isquestion", 1);
						intent.putExtra("entity",
								(Serializable) listSelect);
						startActivity(intent);
					} else {
						showCustomToast("选几个股友吧");
					}
				}
			}
			break;
		case R.id.btn_cancle_dialog:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.btn_ok_dialog:
			if (dialog != null) {
				dialog.dismiss();
			}
			startActivity(new Intent(mContext, LoginActivity.class));
			break;
		default:
			break;
		}
	}

	// 设置显示股友提问还是发送股友
	private void setShowQuiz(boolean isShow) {
		// In question mode, opening or closing the selection bar starts again with no picks;
		// invite mode keeps them.
		if(activityType == 0){
			listSelect.clear();
		}
		if (isShow) {
			viewQuiz.setVisibility(View.GONE);
			viewSelect.setVisibility(View.VISIBLE);
			adapter.setShowSelect(true);
		} else {
			viewQuiz.setVisibility(View.VISIBLE);
			viewSelect.setVisibility(View.GONE);
			adapter.setShowSelect(false);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to page 1 before the load makes the reply clear mData instead of appending to
		// it.
		mPageIndex = 1;
		loadComments(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no further page, no request is sent; after 500 ms a toast is shown and the pull-up
		// spinner is ended.
		if (mHasmore == 1) {
			loadComments(true);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showCustomToast("暂无更多数据");
					refreshListView.onRefreshComplete();
				}
			}, 500);
		}
	}

	@Override
	public void onStop() {
		// Cancels the pending requests that loadComments queued under the same TAG, so no reply
		// arrives after the fragment stops.
		RequestManager.cancelAll(TAG);
		super.onStop();
	}

	/**
	 * 加载股友
	 */
	private void loadComments(boolean isShowLoading) {
		// A network type of 0 is treated as offline; the refresh is still ended so the pull
		// spinner does not hang.
		if (Util.isNetType(mContext) == 0) {
			showCustomToast("当前网络不可用，请检查");
			refreshListView.onRefreshComplete();
		} else {
			// The check stops a second loading dialog from being shown over one already open.
			if (!mLoadingDialog.isShowing() && isShowLoading == true) {
				showLoading();
			}
			List<AParameter> parameters = new ArrayList<AParameter>();
			parameters.add(new AParameter("stockno", mStockno));
			// mPageIndex is a 1-based page index that the reply handler moves forward.
			parameters.add(new AParameter("pageindex", mPageIndex + ""));
			parameters.add(new AParameter("pagesize", "15"));
			StockRequest req = RequestUtil.createRequest(mContext,
					"/AbnormalStocks/stockfriend", parameters, listener,
					error());
			RequestManager.addRequest(req, TAG);
		}
	}

	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject json) {
			// Every reply, parsed or not, closes the loading dialog and ends the pull spinner
			// before the body is handled.
			if (mLoadingDialog.isShowing()) {
				dismissLoading();
			}
			refreshListView.onRefreshComplete();
			GuYouResponse response = new GuYouResponse();
			try {
				// When parsing reports failure, only page 1 switches to the empty view; rows from
				// earlier pages stay shown.
				if (response.paser(json)) {
					setNotData(false);
					// 第一页对数据clear操作
					if (mPageIndex == 1) {
						mData.clear();
					}
					if (response.getBeans() != null
							&& response.getBeans().size() > 0) {
						mData.addAll(response.getBeans());
					} else {
						setNotData(true);
					}
					adapter.notifyDataSetChanged();
					// The page index moves forward only after a parsed reply, so a failed request
					// retries the same page.
					mHasmore = response.getHasmore();
					mPageIndex++;
					
					// The three flags map in order to sections 1, 2 and 3: "1,0,1" clears all
					// three, then shows the marker for sections 1 and 3; this runs only when the
					// host is EveryDayFragmentActivity.
					String isupdate = response.getIsupdate();// 三个栏目的更新标记，逗号分隔
					if (!TextUtils.isEmpty(isupdate)) {
						if(mActivity != null){
							String[] tempString = isupdate.split(",");
							int up0 = Integer.valueOf(tempString[0]);
							int up1 = Integer.valueOf(tempString[1]);
							int up2 = Integer.valueOf(tempString[2]);
							mActivity.setShowUp(1, false);
							mActivity.setShowUp(2, false);
							mActivity.setShowUp(3, false);
							if (up0 == 1) {
								mActivity.setShowUp(1, true);
							}
							if (up1 == 1) {
								mActivity.setShowUp(2, true);
							}
							if (up2 == 1) {
								mActivity.setShowUp(3, true);
							}
						}
					}
				} else {
					if (mPageIndex == 1) {
						setNotData(true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Swaps between the list and the empty view; showing the list also shows the guide dialog
	 * once, in question mode only.
	 */
	private void setNotData(boolean isNot) {
		if (isNot) {
			refreshListView.setVisibility(View.GONE);
			notDataView.setVisibility(View.VISIBLE);
			sendNotShow.setVisibility(View.GONE);
		} else {
			refreshListView.setVisibility(View.VISIBLE);
			sendNotShow.setVisibility(View.VISIBLE);
			notDataView.setVisibility(View.GONE);
			if(PreferencesUtil.getBoolean(mContext, TAG,true) && activityType == 0){
				getIsLead();
			}
		}
	}

	/**
	 * On a network error only the loading dialog and the spinner are closed; mData and mPageIndex
	 * are left as they were.
	 */
	protected Response.ErrorListener error() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				refreshListView.onRefreshComplete();
			}
		};
	}

	/**
	 *设置发送数量
	 */
	private void setSendCount(){
		// The button reads as an invite count in invite mode and as a question count otherwise,
		// both from listSelect.size().
		if(activityType > 0){
			tvSend.setText("邀请("+listSelect.size()+")股友");
		}else{
			tvSend.setText("向股友提问("+listSelect.size()+")");
		}
	}
	
	/**
	 * 实现接口方法，对添加到咨询前面的复选框择进行逻辑操作
	 */
	@Override
	public boolean setDataSelect(StockFriendBean youBean) {
		// Toggles one friend by userid: if already picked it is removed and false is returned;
		// otherwise it is added and true is returned. After an add, the select-all icon turns
		// active only when the pick count equals the rows loaded, so with 15 rows the 15th pick
		// lights it.
		boolean isSelect = false;
		// The first pick skips the search and leaves the select-all icon as it is.
		if (listSelect.size() != 0) {
			for (int i = 0; i < listSelect.size(); i++) {
				StockFriendBean tempBean = listSelect.get(i);
				if (youBean.getUserid() == tempBean.getUserid()) {
					listSelect.remove(i);
					setSendCount();
					return isSelect;
				}
			}
			listSelect.add(youBean);
			if (listSelect.size() == mData.size()) {
				adapter.setAllSelect(false);
				selectImage.setImageResource(R.drawable.icon_point_act);
				tvFull.setTextColor(mContext.getResources().getColor(
								R.color.orange_color));
			} else {
				adapter.setAllSelect(false);
				selectImage.setImageResource(R.drawable.icon_point_not);
				tvFull.setTextColor(mContext.getResources().getColor(R.color.gray_color));
			}
			setSendCount();
			isSelect = true;
		} else {
			listSelect.add(youBean);
			setSendCount();
			isSelect = true;
		}
		return isSelect;
	}

	/**
	 * 点击头像，进入个人中心。
	 */
	@Override
	public void OnClickUserImage(StockFriendBean youBean) {
		// Only rows with isbigv equal to 1 open the profile screen; taps on other avatars do
		// nothing.
		if (youBean != null) {
			if (youBean.getIsbigv() == 1) {
				Intent intent = new Intent(mContext,PersonalDetailActivity.class);
				intent.putExtra("userid", String.valueOf(youBean.getUserid()));
				startActivity(intent);
			}
		}
	}

	/**
	 * 点击对象是否被选中
	 */
	@Override
	public boolean isSelectData(StockFriendBean youBean) {
		// Linear scan of listSelect that matches by userid, not by object, so a bean passed in
		// through the arguments still counts as picked.
		boolean isSelect = false;
		for (int i = 0; i < listSelect.size(); i++) {
			StockFriendBean tempBean = listSelect.get(i);
			if (youBean.getUserid() == tempBean.getUserid()) {
				isSelect = true;
				break;
			}
		}
		return isSelect;
	}
}
