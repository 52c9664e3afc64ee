/*
 * Shows one stock question with its paged answers, and handles liking, following, adopting an
 * answer, replying, sharing and sorting. onCreate reads the question from the "data" extra, which
 * can be one of three bean types, and copies its fields into activity fields. It then builds the
 * views and loads page 1 through post(). The response listener refills the shared `data` list that
 * IssueInsideAdapter renders, and pageindex and mHasMore drive paging when the list is scrolled to
 * the bottom. A banner (moreView) shows one recommended question and is shown or hidden by list
 * scrolling and touch gestures.
 */
package com.cyleza.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.AbnormalidInnerAdapter;
import com.cyleza.adapter.IssueInsideAdapter;
import com.cyleza.data.DailyheadBean;
import com.cyleza.data.InnerBean;
import com.cyleza.data.MayBeconcernBean;
import com.cyleza.data.MayBeconcernReasons;
import com.cyleza.data.StocknoQuestionBean;
import com.cyleza.data.UserService;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.shared.ShareUtil;
import com.cyleza.shared.WeiXinShareUtil;
import com.cyleza.shared.WeiboLoginActivity;
import com.cyleza.utils.LogUtils;
import com.cyleza.widget.PhotoDialog;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for its own views, the list, pull-to-refresh, gestures and the
 * adapter's callbacks, so every path ends in a method of this class.
 */
public class IssueInsideActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AbnormalidInnerAdapter.AbnormalidInnerListener, View.OnTouchListener, GestureDetector.OnGestureListener {

	private static final String TAG = IssueInsideActivity.class.getName();
	
	/**
	 * Both values come from the launching intent's extras and are used for the title, the share
	 * title and outgoing intents.
	 */
	private String stockName, stockNo;
	/**
	 * Appended to the end of the Weibo share text in onClick and sharedToSina.
	 */
	String mStrSharedContent = " ---以上来自示例财经APP";
		
	private IssueInsideAdapter adapter;
	/**
	 * Backs the adapter; after a successful page-1 load, index 0 holds the placeholder from
	 * getReasonsNotData and answers follow it.
	 */
	private List<InnerBean.InnerReasons> data;
	private List<MayBeconcernReasons> moreData;
	private ListView commentList;
	private SwipeRefreshLayout pListView;
	/**
	 * Next page to request: set to 1 before a full reload and incremented only after a successful
	 * answer response.
	 */
	private int pageindex = 1;
	private HttpManagerTan managerTan;
	private ImageView attentionIco;
	private View moreView;
	private TextView oneMore;
	
	/**
	 * Share chooser, Weibo confirm dialog and adopt confirm dialog; each is created with this as
	 * listener, so their buttons arrive in onClick.
	 */
	private Dialog mShareDialog, mShareToWeiDialog, dialogIsover;
	private IWXAPI mWeixinAPI;
	
	/**
	 * readQuestionFields appends postId to this once, giving the link used by every share path.
	 */
	private String shareHtml = "https://share.example/AbnormalStocks/questionshare?qid=";
	private String shareTitle;
	private PhotoDialog sortDialog;
	/**
	 * The "data" extra; its runtime type decides which one of inner, bean or maybeconrn is set.
	 */
	private Object object; 
	private StocknoQuestionBean inner;
	private DailyheadBean bean;
	private MayBeconcernReasons maybeconrn;
	/**
	 * Isover 0 means no answer has been adopted yet; QuestionadoptListener refuses to adopt
	 * otherwise, and a successful adoption sets it to 1.
	 */
	private int postId, didlike, Isover  = 0;			//终答/追问
	private String Parentauthor, Parenttext, Content, Author;
	private int isdepth,userid;
	private int isbigv;						//是否大V 1大V 0非大V
	
	/**
	 * type comes from the intent, and 1 turns off the recommendation banner and gesture hiding.
	 * attention clicks send a request only while attentionCount is -1.
	 */
	private int isattention, type, attentionCount;
	/**
	 * Held between showing the adopt dialog and its confirm button, which reads both back.
	 */
	private int QuestionadoptId;			//采纳回答ID
	private int positionAdopt;
	private int isJiHua = 0;			//0是按时间排序，1是加V逻辑排序
	
	/**
	 * If "data" is missing the screen closes. Otherwise the order matters: readQuestionFields sets
	 * postId before initView's post() sends it, and setTitle sets stockName and stockNo before
	 * initView builds shareTitle from them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_inside_layout);
		
		object = getIntent().getSerializableExtra("data");
		type = getIntent().getIntExtra("type", 0);
		userBehavior = getIntent().getIntExtra("userbehavior", 0);
		if(object == null){
			showCustomToast("数据异常");
			finish();
		}else {
			readQuestionFields();
			setTitle();
			initView();
			
			// With type 1 the banner is hidden and never filled, so no recommendation request is
			// made.
			if(type != 1)			postMaybeconcern();					//加载推荐的心仪线索列表
			else {
				moreView.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Drops a pending runnable2; if it already ran (stopped for over five minutes), isRef is set
	 * and the answers reload from page 1.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		handler.removeCallbacks(runnable2);
		if(isRef){
			isRef = false;
			pageindex = 1;
			post();
		}
	}
	/**
	 * Stops the spinner and calls endRequest with the same class-name-plus-postId tag, then arms
	 * runnable2 for 300000 ms (5 * 60 * 1000).
	 */
	@Override
	protected void onStop() {
		if (pListView.isRefreshing()) {
			pListView.setRefreshing(false);
		}
		managerTan.endRequest(getClass().getName() + postId);
		handler.postDelayed(runnable2, 5 * 60 * 1000);			//如果退出应用超过5分钟，回到本应用刷新本页面
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable2);
		super.onDestroy();
	}

	private Handler handler = new Handler();
	private boolean isRef = false;
	/**
	 * Only raises isRef; the reload itself happens in onStart, so nothing loads while the screen
	 * is stopped.
	 */
	private Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			// 要做的事情：刷新数据
			isRef = true;
		}
	};
	
	/**
	 * All three branches copy the same nine fields; if object matches none of them the fields keep
	 * their defaults, so postId stays 0.
	 */
	private void readQuestionFields(){
		if(object instanceof StocknoQuestionBean){
			inner = (StocknoQuestionBean) object;
			postId = 		inner.getQuestionid();
			didlike = 		inner.getDidlike();
			Parentauthor =  inner.getParentauthor();
			Parenttext =	inner.getParenttext();
			Content =		inner.getContent();
			Author =		inner.getAuthor();
			isdepth = 		inner.getIsdepth();
			isbigv = 		inner.getIsbigv();
			userid =		inner.getUserid();
		}
		if(object instanceof DailyheadBean){
			bean = (DailyheadBean) object;
			postId = 			bean.getQuestionid();
			didlike =			bean.getDidlike();
			Parentauthor =		bean.getParentauthor();
			Parenttext =		bean.getParenttext();
			Content =			bean.getContent();
			Author =			bean.getAuthor();
			isdepth =			bean.getIsdepth();
			isbigv = 			bean.getIsbigv();
			userid =			bean.getUserid();
		}
		if(object instanceof MayBeconcernReasons){
			maybeconrn =(MayBeconcernReasons) object;
			postId = 	maybeconrn.getQuestionid();
			didlike = 	maybeconrn.getDidlike();
			Parentauthor = maybeconrn.getParentauthor();
			Parenttext =maybeconrn.getParenttext();
			Content =	maybeconrn.getContent();
			Author = 	maybeconrn.getAuthor();
			isdepth = 	maybeconrn.getIsdepth();
			isbigv = 	maybeconrn.getIsbigv();
			userid =	maybeconrn.getUserid();
		}
		
		// Runs once from onCreate; for example postId 42 makes the link end in 42.
		shareHtml += postId;
	}
	private void setTitle() {
		stockName = getIntent().getStringExtra("stockname");
		stockNo = getIntent().getStringExtra("stockno");
		// mBehaviorRecordStockNo belongs to BaseActivity and is given the stock code here.
		mBehaviorRecordStockNo = stockNo;
		((TextView) findViewById(R.id.stockname)).setText(stockName);
		((TextView) findViewById(R.id.stockno)).setText(stockNo);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.but_title_center).setOnClickListener(this);
	}
	
	/**
	 * managerTan must be set before post() runs below, and before onStop, which uses it.
	 */
	private void initView() {
		managerTan = HttpManagerTan.getHttpManagerTan();
		
		findViewById(R.id.issue_inside_send_comment).setOnClickListener(this);
		findViewById(R.id.issue_inside_share).setOnClickListener(this);
		findViewById(R.id.issue_inside_attention).setOnClickListener(this);
		moreView = findViewById(R.id.issue_inside_more);
		moreView.setOnClickListener(this);
		oneMore = (TextView) findViewById(R.id.issue_inside_more_one);
		attentionIco = (ImageView) findViewById(R.id.issue_inside_attention_ico);
		
		pListView = (SwipeRefreshLayout) findViewById(R.id.issue_inside_comment_refresh);
		pListView.setColorSchemeResources(R.color.orange_color);
		pListView.setProgressBackgroundColorSchemeResource(R.color.bg_color);
		pListView.setOnRefreshListener(this);
		commentList = (ListView) findViewById(R.id.issue_inside_comment_list);
		commentList.setDivider(null); // 去掉每个item之间的线
		commentList.setDividerHeight(0); // 去掉每个item之间的空白
		commentList.setOnScrollListener(this);
		commentList.setOnTouchListener(this);
		
		data = new ArrayList<InnerBean.InnerReasons>();
		// The adapter receives the same list object the response listener later clears and fills
		// before calling notifyDataSetChanged.
		adapter = new IssueInsideAdapter(this, data, object, this);
		commentList.setAdapter(adapter);
		
		pageindex = 1;
		post();				//加载答案
		
		// Built here but read only when a share button is pressed, after stockName was set by
		// setTitle.
		shareTitle = stockName + " " + stockNo + " 的最新调研";
	}
	
	/**
	 * Opens another copy of this screen for a recommended question; request code 260 makes a
	 * RESULT_OK from it reload this list.
	 */
	private void IntentMore(MayBeconcernReasons dataMore){
		Intent intent = new Intent(IssueInsideActivity.this,
				IssueInsideActivity.class);
		intent.putExtra("data", dataMore);
		intent.putExtra("stockname", dataMore.getStockname());
		intent.putExtra("stockno", dataMore.getStockno());
		startActivityForResult(intent, 260);
	}
	
	/**
	 * One dispatch for this screen's buttons and for buttons inside the share, Weibo, sort and
	 * adopt dialogs, all created with this as their click listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.issue_inside_more:
			Intent intents = new Intent(IssueInsideActivity.this, IssueListActivity.class);
			intents.putExtra("type", 110);
			intents.putExtra("questionid", postId);
			startActivity(intents);
			break;
		case R.id.issue_inside_share:
			if (mShareDialog == null) {
				mShareDialog = ShareUtil.showShareDialog(this, this);
			}else {
				mShareDialog.show();
			}
			break;
		// With a parent, the quote is HTML. For example, Content "A", Parentauthor "B" and
		// Parenttext "C" give A//, then a coloured @B, then ：C; without a parent it is just
		// Content.
		case R.id.issue_inside_send_comment:
			String content = "";
			if (!TextUtils.isEmpty(Parentauthor)) {
				content = Content + "//<font color='#f1693a'>";
				content += "@" + Parentauthor;
				content += "</font>：" + Parenttext;
			} else {
				content = Content;
			}
			Intent intent = new Intent(this, SendRestoreActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("restore",content);
			intent.putExtra("id", postId);
			startActivityForResult(intent, 260);
			break;
		case R.id.issue_inside_attention:
			// Sends a kind-1 (attention) request with the current isattention, so
			// CommentALikeListener can tell a follow from an unfollow.
			if(attentionCount == -1){
				loadCommentALike(1, isattention, postId, 0, 0);
			}
			break;
		case R.id.but_title_center:
			Intent intent1 = new Intent();
			intent1.putExtra("stockno", stockNo);// 股票代码
			intent1.putExtra("stockname", stockName);// 股票名字
			intent1.setClass(this, EveryDayFragmentActivity.class);
			startActivity(intent1);
			break;
		case R.id.tv_share_to_weibo:
			// mShareDialog exists here because these buttons live inside it.
			mShareDialog.dismiss();
			sharedToSina();
			break;
		case R.id.tv_share_to_weixin:// 分享给微信好友或者朋友圈
			mShareDialog.dismiss();
			// The WeChat API object is created and registered once, lazily, and then shared by
			// both WeChat buttons.
			if (mWeixinAPI == null) {
				// 通过WXAPIFactory工厂，获取IWXAPI的实例
				mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
				mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
			}
			if (mWeixinAPI.isWXAppInstalled()) {
				WeiXinShareUtil.share(this, mWeixinAPI, true, Content, shareTitle,
						shareHtml);
			} else {
				showCustomToast(R.string.not_install_weixin);
			}
			break;
		// Same setup as the case above, but sends through ShareUtil.shareToFriend instead of
		// WeiXinShareUtil.share.
		case R.id.tv_share_to_friend:// 分享给微信好友或者朋友圈
			mShareDialog.dismiss();
			if (mWeixinAPI == null) {
				// 通过WXAPIFactory工厂，获取IWXAPI的实例
				mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
				mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
			}
			if (mWeixinAPI.isWXAppInstalled()) {
				ShareUtil.shareToFriend(this, mWeixinAPI, Content, shareTitle,
						shareHtml);
			} else {
				showCustomToast(R.string.not_install_weixin);
			}
			break;
		case R.id.btn_cancle_shared:
			if (mShareToWeiDialog != null) {
				mShareToWeiDialog.dismiss();
			}
			break;
		// The Weibo text is the title, a colon and newline, Content, the share link, a newline and
		// mStrSharedContent.
		case R.id.btn_ok_shared:// 分享到微博
			if (mShareToWeiDialog != null) {
				mShareToWeiDialog.dismiss();
				ShareUtil.sendWeibo(this, shareTitle + ":\n" +
						Content + shareHtml + "\n" +
						mStrSharedContent);
			}
			break;
		// Both sort choices reset to page 1 with the chosen isJiHua, but only when no load is
		// running, so two page-1 loads never overlap.
		case R.id.but_photo:				//按时间排序
			if (sortDialog != null) {
				sortDialog.dismiss();
			}
			if (!pListView.isRefreshing()) {
				isJiHua = 0;
				pageindex = 1;
				post();
			}else{
				showCustomToast("加载中...");
			}
			break;
		case R.id.but_loc:				//按推荐度排序
			if (sortDialog != null) {
				sortDialog.dismiss();
			}
			if (!pListView.isRefreshing()) {
				isJiHua = 1;
				pageindex = 1;
				post();
			}else{
				showCustomToast("加载中...");
			}
			break;
		// In the adopt dialog this button submits the stored QuestionadoptId and positionAdopt;
		// btn_ok_dialog only closes the dialog.
		case R.id.btn_cancle_dialog:
			if(dialogIsover != null){
				dialogIsover.dismiss();
			}
			loadQuestionadopt(QuestionadoptId, positionAdopt);			//采纳提交
			break;
		case R.id.btn_ok_dialog:
			if(dialogIsover != null){
				dialogIsover.dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	//微博分享
	private void sharedToSina() {
		// With no stored Sina token, the login screen opens with request 1234, and
		// onActivityResult shows the share dialog once login succeeds.
		UserService service = UserService.newInstance(this);
		if(TextUtils.isEmpty(service.getSinaAccessToken())){
			Intent it = new Intent(this, WeiboLoginActivity.class);
			startActivityForResult(it, 1234);
		}else {
			mShareToWeiDialog = ShareUtil.showWeiboSharedDialog(this, "示例财经", shareTitle + ":\n" +
					Content + shareHtml + mStrSharedContent, this);
		}
	}

	/**
	 * Every child started with 260 (reply, report, details, nested question) bumps the shown
	 * answer count by one before reloading page 1, and passes RESULT_OK on to this screen's
	 * caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 260 && RESULT_OK == resultCode){
			setResult(RESULT_OK);
			adapter.setAnswercount(adapter.getAnswercount() + 1);
			pageindex = 1;
			post();
		}
		if (requestCode == 1234 && RESULT_OK == resultCode) {
			mShareToWeiDialog = ShareUtil.showWeiboSharedDialog(this, "示例财经", shareTitle + ":\n" +
					Content + shareHtml + mStrSharedContent, this);
		}
	}
	
	/**
	 * SCROLL_STATE_FLING 滚动状态
	 * SCROLL_STATE_IDLE 停止状态
	 * SCROLL_STATE_TOUCH_SCROLL 触摸后滚动
	 */
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pages only when scrolling settles at the bottom and the last response had hasmore 1.
		// pageindex was already advanced by that response, so post() fetches the next page.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom && mHasMore == 1 &&!pListView.isRefreshing()) {
			//如果pListView正在刷新的时候 滚动到底部也不要加载更多数据  不然会执行2次异步加载  
			post();
		}
	}
	
	/**
	 * 1 when the server reported more answers; it starts at 0, so no paging happens before the
	 * first response.
	 */
	private int mHasMore = 0;
	private boolean isBottom;
	/**
	 * 第一个可见的item的下标, 总共的item数
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// At the bottom when the last visible position equals the item count and the last child's
		// bottom lines up with the list's bottom. For example, first 10 + visible 5 = total 15
		// passes the first check.
		int lastVisiblePosition = firstVisibleItem + visibleItemCount;
		isBottom = false;
		if (lastVisiblePosition == totalItemCount) {
			View itemview = view.getChildAt(view.getChildCount() - 1);
			if (itemview != null && view.getBottom() == itemview.getBottom()) {
				isBottom = true;
			}
		}
		
		// The banner appears only while the first item is visible, type is not 1 and a
		// recommendation loaded. The visibility checks keep each animation from restarting on
		// every scroll callback.
		if (commentList.getFirstVisiblePosition() == 0) {	
			if (type != 1 && !isMore && moreView.getVisibility() != View.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(IssueInsideActivity.this, R.anim.weather_addcity_activity_enter);
				animation.setDuration(200);
				moreView.setAnimation(animation);
				moreView.setVisibility(View.VISIBLE);
			}
	    } else {
	    	if(moreView.getVisibility() != View.GONE){
	    		Animation animation = AnimationUtils.loadAnimation(IssueInsideActivity.this, R.anim.weather_addcity_activity_exit);
	    		animation.setDuration(200);
	    		moreView.setAnimation(animation);
	    		moreView.setVisibility(View.GONE);
	    	}
	    }
		
	}
	
	/**
	 * Pull-to-refresh always restarts from page 1 with the current sort mode.
	 */
	@Override
	public void onRefresh() {
		pageindex = 1;
		post();
	}
	
	/**
	 * Shared by the first load, refresh, sort changes and paging; callers set pageindex first, and
	 * a fresh listener, error handler and finish handler are built on each call.
	 */
	private void post(){
		// Requests 15 answers per page. isJiHua chooses the ordering: 0 sorts by time, 1 by
		// recommendation. A false return means the request was not sent, so the spinner is stopped.
		if(!managerTan.postViewstockanswer(this, postId, pageindex, 15, isJiHua, listener(), error(), findFinish())){
			pListView.setRefreshing(false);
			showCustomToast(getString(R.string.NET_NOT_TEXT));
		}else if (!pListView.isRefreshing()) {
			pListView.setRefreshing(true);
		}
	}
	
	/**
	 * Header fields (attention, answer count, date, Isover) are refreshed from every page, not
	 * only page 1.
	 */
	private Response.Listener<JSONObject> listener(){
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				if (pListView.isRefreshing()) {
					pListView.setRefreshing(false);
				}
				try {
					InnerBean bean = new InnerBean(json);
					String status = json.getString("status");
					mHasMore = bean.getHasmore();
					isattention = bean.getIsattention();
					attentionCount = bean.getAttentioncount();
					if(isattention > 0){
						attentionIco.setImageResource(R.drawable.star_act);
					}else {
						attentionIco.setImageResource(R.drawable.star);
					}
					adapter.setAuthorDate(bean.getQuestiondate());
					adapter.setAnswercount(bean.getAnswercount());
					
					LogUtils.d(TAG, "接口返回时间：" + bean.getQuestiondate());
					Isover = bean.getIsover();						//是否终答
					adapter.setIsover(bean.getIsover());
					// A status ending in "001" is treated as success here and in the other
					// response handlers.
					if(status.endsWith("001")){
						// Page 1 clears both the list and the adapter's own array and applies the
						// sort mode before new items arrive. For example, 15 answers give 16
						// entries (placeholder plus answers) and pageindex becomes 2.
						if(pageindex == 1){
							data.clear();
							adapter.delectArray();
							adapter.setIsJiHua(isJiHua);
							if(bean.getInnerReasons() != null){
								data.add(bean.getReasonsNotData());								//用于控制是否显示初次无数据
							}
						}
						pageindex ++;
						// Appends the page items after any placeholder, when the server sent a
						// list.
						if(bean.getInnerReasons() != null){
							data.addAll(bean.getInnerReasons());
						}
						adapter.setHasmore(mHasMore);							//用于控制是否显示更多回答
					}
					// pageindex is still 1 only when the page-1 status was not a success, so an
					// empty list then gets two placeholders for the no-data view.
					if(pageindex == 1 && data.size() == 0){
						data.add(bean.getReasonsNotData());							//初次无数据
						data.add(bean.getReasonsNotData());
					}
					
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Runs when a request ends and clears both the pull spinner and BaseActivity's loading dialog,
	 * whichever is showing.
	 */
	private Response.FinishListener findFinish() {
		return new Response.FinishListener() {
			@Override
			public void onFinish() {
				if (pListView.isRefreshing()) {
					pListView.setRefreshing(false);
				}
				if (mLoadingDialog.isShowing()) {
					dimissLoading();
				}
			}
		};
	}
	
	/**
	 * Same cleanup as findFinish, plus a network error toast.
	 */
	private Response.ErrorListener error(){
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (pListView.isRefreshing()) {
					pListView.setRefreshing(false);
				}
				if (mLoadingDialog.isShowing()) {
					dimissLoading();
				}
				showCustomToast("网络异常");
			}		
		};
	}

	/**
	 * Quote details come from the first source bean that is set, checked in the order inner, bean,
	 * maybeconrn; with none set, only the base extras are sent.
	 */
	@Override
	public void CiteListener() {										//跳转相关报告
		Intent intent = new Intent(IssueInsideActivity.this, ExampleCreamWebActivity.class);
		intent.putExtra("title", "线索详情");
		intent.putExtra("id", 0);
		intent.putExtra("stockNo", stockNo);
		intent.putExtra("clew", 1);
		if(inner != null){
			intent.putExtra("collectstype", inner.getQuotetype());
			intent.putExtra("collectsvalue", inner.getQuoteid());
			intent.putExtra("heart", inner.getQuotehascollect());
			intent.putExtra("clewtitle", inner.getQuotetitle());
			startActivityForResult(intent, 260);
		}else if(bean != null){
			intent.putExtra("collectstype", bean.getQuotetype());
			intent.putExtra("collectsvalue", bean.getQuoteid());
			intent.putExtra("heart", bean.getQuotehascollect());
			intent.putExtra("clewtitle", bean.getQuotetitle());
			startActivityForResult(intent, 260);
		}else if (maybeconrn != null) {
			intent.putExtra("collectstype", maybeconrn.getQuotetype());
			intent.putExtra("collectsvalue", maybeconrn.getQuoteid());
			intent.putExtra("heart", maybeconrn.getQuotehascollect());
			intent.putExtra("clewtitle", maybeconrn.getQuotetitle());
			startActivityForResult(intent, 260);
		}else {
			startActivityForResult(intent, 260);
		}
	}

	
	/**
	 * A like already recorded on the answer is refused locally; otherwise a kind-0 request goes
	 * out with the answer's position, so the response can update that row.
	 */
	@Override
	public void ZhanListener(InnerBean.InnerReasons innerReasons, int type, int position) {			//点赞
		if(innerReasons.getDidlike() > 0){
			showCustomToast("已经赞过啦");
		}else {
			loadCommentALike(0, 0, innerReasons.getQuestionid(), position, type);
		}
	}
	
	/**
	 * Builds the same HTML quote as the send_comment button, but from the tapped answer, and sends
	 * type 1 with that answer's id.
	 */
	@Override
	public void ParentListener(InnerBean.InnerReasons innerReasons) {
		
		String content = "";
		if (!TextUtils.isEmpty(innerReasons.getParentauthor())) {
			content = innerReasons.getContent() + "//<font color='#f1693a'>";
			content += "@" + innerReasons.getParentauthor();
			content += "</font>：" + innerReasons.getParenttext();
		} else {
			content = innerReasons.getContent();
		}
		
		Intent intent = new Intent(this, SendRestoreActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("restore",content);
		intent.putExtra("id", innerReasons.getQuestionid());
		startActivityForResult(intent, 260);
	}
	
	@Override
	public void QuestionadoptListener(InnerBean.InnerReasons innerReasons, int position) {		//采纳提交
		if(Isover == 0){			//Isover  = 0为没有终答
			QuestionadoptId = innerReasons.getQuestionid();
			positionAdopt = position;
			
			String text = "是否采纳" + innerReasons.getAuthor() + "的回答？";
			// The dialog is built again on each call, so its text names the author of the tapped
			// answer.
			if (dialogIsover != null) {
				dialogIsover.dismiss();
			}
			dialogIsover = showWarmingDialog(text, R.string.dialog_6, R.string.dialog_5, this, false);
			dialogIsover.show();
		}
	}
	
	@Override
	public void TypeClickListener(int id) {						//排序
		switch (id) {
		case 0:
			showSortDialog();
			break;
		case 1:
			Intent intent = new Intent(this,
					ExampleCreamWebActivity.class);// 跳到WebActivity
			intent.putExtra("collectsvalue", postId);// id
			intent.putExtra("stockNo", stockNo);
			intent.putExtra("types", 9);
			intent.putExtra("clewtitle", Content);
			intent.putExtra("title", "查看详情");// 跳入的title
			startActivityForResult(intent, 260);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void UserImageClick(InnerBean.InnerReasons innerReasons, int position) {						//跳转用户主页
		Intent intent = new Intent(this, PersonalDetailActivity.class);
		if(position == -1){			//该位置为父布局传递，则为主提问人
			intent.putExtra("userid", String.valueOf(userid));
		}else {
			intent.putExtra("userid", String.valueOf(innerReasons.getUserid()));
		}
		
		startActivity(intent);
	}

	/**
	 * Built once with this as click listener, so its two buttons reach onClick as but_photo and
	 * but_loc.
	 */
	private void showSortDialog() {
		if (sortDialog == null) {
			sortDialog = new PhotoDialog(this, null).creates("按时间排序", "按推荐度排序", this);
		}
		sortDialog.show();
	}

	//采纳回答提交
	private void loadQuestionadopt(int questionid, int position){
		// The loading dialog is shown only when the request was sent; findFinish or error later
		// dismisses it.
		if(managerTan.postQuestionadopt(this, questionid, QuestionadoptListener(position), error(), findFinish())){
			if(!mLoadingDialog.isShowing()){
				showLoading();
			}
		}else {
			showCustomToast("无网络");
		}
	}
	
	/**
	 * On success the row at position is marked adopted and Isover becomes 1, so later adopt taps
	 * are ignored; RESULT_OK tells the caller that something changed.
	 */
	private Response.Listener<JSONObject> QuestionadoptListener(final int position){
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				if (mLoadingDialog.isShowing()) {
					dimissLoading();
				}
				try {
					if(json.getString("status").endsWith("001")){
						showCustomToast("采纳成功");
						data.get(position).setIsadopt(1);
						Isover = 1;
						setResult(RESULT_OK);
						adapter.setIsover(Isover);
						adapter.notifyDataSetChanged();
					}else {
						showCustomToast("采纳失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	//type: 0 = 点赞, 1 = 关注
	private void loadCommentALike(int type, int praisetype, int questionid, int position, int isType){
		// The anonymous callback captures the parameters and passes them on. For kind 1,
		// praisetype is the attention state at the time of the request.
		if(managerTan.postQuestionPraise(this, type, praisetype, questionid, new ApiResponseInterface() {
			
			@Override
			public void onResponse(JSONObject json) {
				CommentALikeListener(json, position, isType, type, praisetype);
			}
			
			@Override
			public void onError(Request request) {
				if (mLoadingDialog.isShowing()) {
					dimissLoading();
				}
				showCustomToast("网络异常");
			}
		})){
			if (!mLoadingDialog.isShowing()) {
				showLoading();
			}
		}else {
			showCustomToast("无网络");
		}
	}
	
	/**
	 * isType is the caller's isType, and kind is the request kind (0 = like, 1 = attention).
	 * wasAttention is the attention state before the request, where a value above 0 means this
	 * request cancelled an attention.
	 */
	private void CommentALikeListener(JSONObject json, int position, int isType, int kind, int wasAttention){			//点赞或关注返回数据
		if (mLoadingDialog.isShowing()) {
			dimissLoading();
		}
		try {
			if(json.getString("status").endsWith("001")){
				if(kind > 0){
					// The new state is the opposite of the state before the request, not a value
					// read from the response.
					if(wasAttention > 0){
						showCustomToast("取消关注成功");
						isattention = 0;
					}else {
						showCustomToast("关注成功");
						isattention = 1;
					}
					if(isattention > 0){
						attentionIco.setImageResource(R.drawable.star_act);
					}else {
						attentionIco.setImageResource(R.drawable.star);
					}
				}else {
					showCustomToast("点赞成功");
					// The like count is raised locally instead of reloading, so 4 likes become 5
					// and the row shows as liked.
					InnerBean.InnerReasons comment = data.get(position);
					comment.setDidlike(1);
					comment.setLikecount(comment.getLikecount() + 1);
					setResult(RESULT_OK);
					adapter.notifyDataSetChanged();
				}
			}else {
				if(kind > 0){
					if(wasAttention > 0){
						showCustomToast("取消关注失败");
					}else {
						showCustomToast("关注失败");
					}
				}else {
					showCustomToast("点赞失败");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//推荐的心仪线索列表
	private void postMaybeconcern(){
		// Asks for one recommendation for this question using the current pageindex, which is 1
		// when onCreate calls it. Error responses are ignored; only a failed send shows a toast.
		if(!managerTan.postMaybeconcern(this, postId, pageindex, 1, new ApiResponseInterface() {
			
			@Override
			public void onResponse(JSONObject jsonObject) {
				MaybeconcernListener(jsonObject);
			}
			
			@Override
			public void onError(Request request) {}
		})){
			showCustomToast(getString(R.string.NET_NOT_TEXT));
		}
	}
	
	/**
	 * On success with a list, the first recommendation's stock name and content fill the banner
	 * text, with the bean kept as its tag.
	 */
	private void MaybeconcernListener(JSONObject json) {
		if (mLoadingDialog.isShowing()) {
			dimissLoading();
		}
		try {
			MayBeconcernBean bean = new MayBeconcernBean(json);
			if(json.getString("status").endsWith("001")){
				if(bean.getMayBeconcernReasons() != null){		//没有数据则不显示
					MayBeconcernReasons one = bean.getMayBeconcernReasons().get(0);
					
					StringBuffer buffer = new StringBuffer();
					buffer.append(one.getStockname());
					buffer.append(" " + one.getContent());
					oneMore.setText(buffer.toString());
					oneMore.setTag(one);
					
					moreData = bean.getMayBeconcernReasons();
				}else {
					// isMore set to true hides the banner for good, because the scroll and gesture
					// handlers show or hide it only while isMore is false.
					isMore = true;
					moreView.setVisibility(View.GONE);
				}
			}else {
				isMore = true;
				moreView.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Y of the most recent touch-down, used by onScroll and onFling as the origin of the swipe.
	 */
	private float tempY;
	/**
	 * Goes by the code: true means the recommendation request returned no data or failed.
	 */
	private boolean isMore;				//是否有推荐的心仪线索
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Gestures drive the banner only when type is not 1; every gesture callback returns false,
		// so the list still scrolls.
		if(type != 1){
			GestureDetectorCompat mDetector = new GestureDetectorCompat(this, this);
			return mDetector.onTouchEvent(event);
		}else {
			return false;
		}
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false leaves the touch to the list while recording where it began.
		tempY = e.getY();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// A positive upDistance means the finger moved up from where it touched down. For example, a touch
		// at y=500 moved to y=420 gives 80, and the banner hides. Downward movement never hides
		// it.
		float upDistance = tempY - e2.getY();
		LogUtils.d(TAG, "distanceY:" + upDistance);
		if(moreView != null && !isMore && upDistance > 0 && moreView.getVisibility() != View.GONE){		//upDistance > 0是向上滑 只有向上滑才往下隐藏
			Animation animation = AnimationUtils.loadAnimation(IssueInsideActivity.this, R.anim.weather_addcity_activity_exit);
			animation.setDuration(200);
			moreView.setAnimation(animation);
			moreView.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Uses the same upward test as onScroll, so a fast upward swipe also hides the banner with
		// the exit animation.
		LogUtils.d(TAG, "distanceY:" + (tempY - e2.getY()));
		float upDistance = tempY - e2.getY();
		if(moreView != null && !isMore && upDistance > 0 && moreView.getVisibility() != View.GONE){			//upDistance > 0是向上滑 只有向上滑才往下隐藏
			Animation animation = AnimationUtils.loadAnimation(IssueInsideActivity.this, R.anim.weather_addcity_activity_exit);
			animation.setDuration(200);
			moreView.setAnimation(animation);
			moreView.setVisibility(View.GONE);
		}
		return false;
	}
	
}
