package com.cyleza.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.data.DailyheadBean;
import com.cyleza.eventtype.MainActTabType;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.StatusJsonUtils;
import com.cyleza.utils.Util;
import com.cyleza.zxing.ZxingActivity;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends BaseTabActivity implements SlidingPaneLayout.PanelSlideListener ,TabHost.OnTabChangeListener,View.OnClickListener{

	private static final int REQUEST_SEND_QUIZ = 2684;

	private Intent[] intents;
	private TabHost mtabHost;
	private List<String> mtags = new ArrayList<String>();
	private SlidingPaneLayout msLayout;
	private LinearLayout mLinearContainer;
	/**
	 * Both dialogs are static, so they outlive a single instance of this activity; dialog is
	 * reassigned by the help button and cleared when dismissed through showCloseDialog.
	 */
	private static Dialog dialog,dialog2;

	private int[] drawableIds = { R.drawable.home, R.drawable.chat2,
			R.drawable.topic, R.drawable.people };
	private int[] selsectedDrableIds = { R.drawable.home_act,
			R.drawable.chat_act, R.drawable.topic_act,
			R.drawable.people_act };
	private long exitTime;
	private OnClickMenu menu = new OnClickMenu();// 左侧菜单事件
	private TextView textMegNumer; // 显示消息
	private TextView txtVer;
	private LinearLayout butAnnouncement, butFeedback, butSet, butRemind;// 左侧菜单按钮
	private LinearLayout toolkit;// 工具箱（隐藏）
	private ImageView menuImage; // 左侧菜单图标
	private TextView txtFeedback;
	
	private TextView reminderPoint;
	private ImageView newUserFacility;
	
	private ImageView newUserManual;
	
	private int noticecount = 0;
	private int feedbackcount = 0;
	
	private int customize=0;

	private TabWidget widget;

	private String TAG = this.getClass().getName();
	
	private int sWidth;
	private boolean isDrawer=true;
	
	private LinearLayout linear_dras;
	private boolean isNetData=false;
    private boolean isLodeData=false;
    
    private boolean isShowBig;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				menuImage.setImageResource(R.drawable.slide_icon_black02);
			}
			if (msg.what == 2) {
				menuImage.setImageResource(R.drawable.slide_icon_black);
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tab_act);
		// Screen width must be read before setDrawer, which sizes the menu from sWidth.
		getScreenParam();
		initAttendDialog();
		initTitle();
		// Tags must be filled before initView adds tabs, and initIntents must supply one intent
		// per tag at the same index.
		initTabTags();
		initIntents();
		initView();
		monitorVersion();
		// Registered here and unregistered in onDestroy, so events are only delivered while this
		// activity exists.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed quiz from SendQuizActivity posts the bean so subscribers can refresh.
		if(REQUEST_SEND_QUIZ == requestCode && RESULT_OK == resultCode){
			DailyheadBean dailyheadBean=new DailyheadBean();
			dailyheadBean.setIsguest(123);
			EventBus.getDefault().post(dailyheadBean);
		}
	}

	private void getScreenParam() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sWidth = dm.widthPixels; // 屏幕宽度
	}

	private void initAttendDialog() {
		dialog = showWarmingDialog("是否现在添加关注个股？", R.string.ok,
				R.string.title_cancle, this, false);

	}

	private void initView() {

		msLayout = (SlidingPaneLayout) findViewById(R.id.drawer_layout);
		msLayout.setPanelSlideListener(this);
		msLayout.setSliderFadeColor(getResources().getColor(
				R.color.alpha_color));

		mtabHost = getTabHost();
		mtabHost.setup();
		widget = getTabWidget();

		widget.setDividerDrawable(new ColorDrawable());

		for (int m = 0; m < mtags.size(); m++) {
			mtabHost.addTab(mtabHost.newTabSpec(mtags.get(m))
					.setIndicator(mtags.get(m)).setContent(intents[m]));
		}
		findViewById(R.id.layout_01).setOnClickListener(this);
		findViewById(R.id.layout_02).setOnClickListener(this);
		findViewById(R.id.layout_03).setOnClickListener(this);
		findViewById(R.id.layout_04).setOnClickListener(this);

		mtabHost.setCurrentTab(0);
		updateSelectedTab();

		mtabHost.setOnTabChangedListener(this);
	}

	private void initTitle() {

		findViewById(R.id.title_background).setBackgroundColor(
				getResources().getColor(R.color.bg_color));
		((TextView) findViewById(R.id.title)).setTextColor(getResources()
				.getColor(R.color.black_color));
		((TextView) findViewById(R.id.title)).setText("好股007");
		findViewById(R.id.title_line).setVisibility(View.GONE);

		menuImage = (ImageView) findViewById(R.id.leftImage);
		textMegNumer = (TextView) findViewById(R.id.left_txt_toast);
		menuImage.setImageResource(R.drawable.slide_icon_black);
		findViewById(R.id.back).setOnClickListener(this);

		((ImageView) findViewById(R.id.rightImage))
				.setImageResource(R.drawable.loupe_black_s);
		findViewById(R.id.right_image).setOnClickListener(this);
		findViewById(R.id.right_image).setVisibility(View.VISIBLE);
		
		
		findViewById(R.id.right_add_image).setVisibility(View.VISIBLE);
		findViewById(R.id.right_add_image).setOnClickListener(this);
	}

	private void initTabTags() {
		mtags.add("每日头条");
		mtags.add("好股调研");
		mtags.add("案例专题");
		mtags.add("个人中心");
	}

	private void initIntents() {
		intents = new Intent[4];
		intents[0] = new Intent(this, NewMainActivity.class);
		intents[1] = new Intent(this, ResearchCircleActivity.class);
		intents[2] = new Intent(this, ExampleSpecialActivity.class);
		intents[3] = new Intent(this, MyPersonActivity.class);
	}

	@Override
	public void onTabChanged(String tag) {
		updateSelectedTab();

		switch (mtabHost.getCurrentTab()) {
		case 0:
			findViewById(R.id.title_background).setVisibility(View.VISIBLE);
			findViewById(R.id.right_image).setVisibility(View.VISIBLE);
			findViewById(R.id.right_add_image).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.rightImage))
			.setImageResource(R.drawable.loupe_black_s);
			((TextView) findViewById(R.id.rightWord)).setText("搜索");
			findViewById(R.id.title_line).setVisibility(View.GONE);
			
			break;
		case 1:
			findViewById(R.id.title_background).setVisibility(View.VISIBLE);
			findViewById(R.id.right_image).setVisibility(View.VISIBLE);
			findViewById(R.id.right_add_image).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.rightImage))
			.setImageResource(R.drawable.loupe_black_s);
			((TextView) findViewById(R.id.rightWord)).setText("搜索");
			findViewById(R.id.title_line).setVisibility(View.GONE);
			break;
		case 2:
			findViewById(R.id.title_background).setVisibility(View.VISIBLE);
			findViewById(R.id.right_image).setVisibility(View.GONE);
			findViewById(R.id.right_add_image).setVisibility(View.GONE);
			break;
		case 3:
			findViewById(R.id.title_background).setVisibility(View.VISIBLE);
			findViewById(R.id.right_image).setVisibility(View.VISIBLE);
			findViewById(R.id.right_add_image).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.rightImage))
			.setImageResource(R.drawable.help);
			((TextView) findViewById(R.id.rightWord)).setText("说明");
			findViewById(R.id.title_line).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	private void updateSelectedTab() {
		int size = mtags.size();
		// Each bottom item is either a LinearLayout with icon at child 0 and label at child 1, or
		// a FrameLayout whose child 1 is such a LinearLayout; the loop relies on that order and on
		// mtags, drawableIds and selsectedDrableIds all having four entries.
		for (int m = 0; m < size; m++) {
			if (mtabHost.getCurrentTab() == m) {
				View views = ((LinearLayout) findViewById(R.id.main_bottom_layout))
						.getChildAt(m);
				if (views instanceof LinearLayout) {
					((TextView) (((LinearLayout) views).getChildAt(1)))
							.setTextColor(getResources().getColor(
									R.color.orange_color));
					((ImageView) (((LinearLayout) views).getChildAt(0)))
							.setImageResource(selsectedDrableIds[m]);
				} else if (views instanceof FrameLayout) {
					FrameLayout layout = (FrameLayout) views;
					
					 // isShowBig is a one-shot flag: when tab 0 becomes selected it is cleared and
					 // the first child of that FrameLayout is hidden.
					 if(isShowBig && m==0){
					 isShowBig=false;
					 layout.getChildAt(0).setVisibility(View.INVISIBLE);
					 }
					 
					View layoutChild = layout.getChildAt(1);
					((TextView) ((LinearLayout) layoutChild).getChildAt(1))
							.setTextColor(getResources().getColor(
									R.color.orange_color));
					((ImageView) ((LinearLayout) layoutChild).getChildAt(0))
							.setImageResource(selsectedDrableIds[m]);
				}
			} else {
				View views = ((LinearLayout) findViewById(R.id.main_bottom_layout))
						.getChildAt(m);
				if (views instanceof LinearLayout) {
					((TextView) (((LinearLayout) views).getChildAt(1)))
							.setTextColor(getResources().getColor(
									R.color.black_color));
					((ImageView) (((LinearLayout) views).getChildAt(0)))
							.setImageResource(drawableIds[m]);
				} else if (views instanceof FrameLayout) {
					FrameLayout layout = (FrameLayout) views;
					 // For an unselected tab 0 the first child of its FrameLayout is shown only
					 // while isShowBig is set, otherwise hidden.
					 if(isShowBig && m==0){
						 layout.getChildAt(0).setVisibility(View.VISIBLE);
					 }else{
						 if(m==0){
							 layout.getChildAt(0).setVisibility(View.INVISIBLE);
						 }
					 }

					View layoutChild = layout.getChildAt(1);
					((TextView) ((LinearLayout) layoutChild).getChildAt(1))
							.setTextColor(getResources().getColor(
									R.color.black_color));
					((ImageView) ((LinearLayout) layoutChild).getChildAt(0))
							.setImageResource(drawableIds[m]);
				}
			}

		}

	}

	@Override
	public void onPanelClosed(View panel) {
		// On devices flagged isXiaoMi the status bar uses dark icons while the pane is closed and
		// light ones while it is open.
		if(isXiaoMi){
			Util.setStatusBarDarkMode(true, this);
		}
	}

	@Override
	public void onPanelOpened(View panel) {
		if(isXiaoMi){
			Util.setStatusBarDarkMode(false, this);
		}
		// Opening the menu hides the title badge; it is only filled again through setMenuImage.
		if (textMegNumer.getVisibility() != View.GONE) {
			textMegNumer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// slideOffset runs from 0 (closed) to 1 (open); at 0.5 the menu sits at x = -50, scale
		// 0.75, alpha 0.5, while the content scales to 1 - 0.5/8 = 0.9375 about its left-middle
		// edge.
		ViewHelper.setTranslationX(linear_dras, -100 + 100 * slideOffset);
		ViewHelper.setScaleX(linear_dras, 0.5f + slideOffset / 2);
		ViewHelper.setScaleY(linear_dras, 0.5f + slideOffset / 2);
		ViewHelper.setAlpha(linear_dras, slideOffset);// 透明
		ViewHelper.setAlpha(txtVer, slideOffset);

		// Pivoting the content at x = 0 and mid-height keeps it anchored to the left edge while it
		// shrinks as the menu opens.
		ViewHelper.setPivotX(mLinearContainer, 0.0f);
		ViewHelper.setPivotY(mLinearContainer,
				mLinearContainer.getHeight() / 2);
		ViewHelper.setScaleY(mLinearContainer, 1 - slideOffset / 8);
		ViewHelper.setScaleX(mLinearContainer, 1 - slideOffset / 8);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			if (msLayout.isOpen()) {
				msLayout.closePane();
			} else {
				msLayout.openPane();
			}
			break;
		case R.id.right_image:
			if (mtabHost.getCurrentTab() == 3) {
				dialog = showWarmingDialog(
						getResources().getString(
								R.string.help_state), "确定",
						this, true);
			} else {
				startActivity(new Intent(MainTabActivity.this, NewSearchAbnormalActivity.class));
			}
			break;
		case R.id.right_add_image:
			boolean isVisitor = userService.isVisitor();
			if (!isVisitor) {
				startActivityForResult(new Intent(MainTabActivity.this,
						SendQuizActivity.class), REQUEST_SEND_QUIZ);
			}else{
				showLogin();
			}
			break;
		case R.id.layout_01:
			mtabHost.setCurrentTab(0);
			break;
		case R.id.layout_02:
			mtabHost.setCurrentTab(1);
			break;
		case R.id.layout_03:
			mtabHost.setCurrentTab(2);
			break;
		case R.id.layout_04:
			mtabHost.setCurrentTab(3);
			break;
		// The cancel button of the follow prompt opens the stock follow screen, while the ok
		// button only closes the prompt.
		case R.id.btn_cancle_dialog:
			startActivity(new Intent(MainTabActivity.this,
					AttendStockActivity.class));
			showCloseDialog(false);
			break;
		case R.id.btn_ok_dialog:
			showCloseDialog(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both the badge state and menu counts are refreshed each time the activity resumes.
		monitorPush();
		getMenuDataFromNet();
	}

	private void showLogin() {
		// The login prompt is built once and reused; later calls just show the same dialog again.
		if (dialog2 == null) {
			dialog2 = showWarmingDialog(getString(R.string.dialog_4),
					R.string.dialog_5, R.string.dialog_6,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_cancle_dialog:
								if(dialog2!=null){
									dialog2.dismiss();
								}
								break;
							case R.id.btn_ok_dialog:
								if(dialog2!=null){
									dialog2.dismiss();
								}
								startActivity(new Intent(MainTabActivity.this,LoginActivity.class));
								break;
							default:
								break;
							}
						}
					}, true);
		}else{
			dialog2.show();
		}
	}
	// ////更新版本////////////////////////////////////////////////

	private void monitorVersion() {
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int status, UpdateResponse res) {
				// Only status 0 from the update check is handled: it records that a newer version
				// exists and its version name, which monitorPush then reads to mark the menu icon.
				switch (status) {
				case 0:
					PreferencesUtil.putBoolean(MainTabActivity.this,
							"hasversion", true);
					PreferencesUtil.putString(MainTabActivity.this, "version",
							res.version);
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	/**
	 * The menu icon gets its marked image when a notice or a new version is flagged in
	 * preferences; the handler applies the image on the main thread.
	 */
	private void monitorPush() {
		if (PreferencesUtil.getBoolean(this, "hasnotice", false)
				|| PreferencesUtil.getBoolean(this, "hasversion", false)) {
			mHandler.sendEmptyMessage(1);
		} else {
			mHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				if (msLayout.isOpen()) {
					msLayout.closePane();
				} else {
					if (mtabHost.getCurrentTab() == 1) {
						// Tab 1 hosts ResearchCircleActivity, so the current tab activity is
						// cast to it; if tab 1 is on page 1, Back returns it to page 0 instead of
						// counting toward exit.
						int index = ((ResearchCircleActivity)getLocalActivityManager().getCurrentActivity()).getCurrentIndex();
						if (index == 1) {
							((ResearchCircleActivity)getLocalActivityManager().getCurrentActivity()).setPageIndex(0);
						} else {
							exitApp();
						}
					} else {
						exitApp();
					}
				}
			}
			// Back and Menu are fully consumed here on both down and up, so child activities in
			// the tabs never receive them; the action runs on key up only.
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				if (msLayout.isOpen()) {
					msLayout.closePane();
				} else {
					msLayout.openPane();
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void exitApp() {
		// Back must be pressed twice within 2000 ms to leave; the first press shows a toast and
		// starts the window.
		if (System.currentTimeMillis() - exitTime > 2000) {
			 showCustomToast2();
			exitTime = System.currentTimeMillis();
		} else {
				displayHome();
		}
	}

	/**
	 * Leaving sends the user to the home screen rather than finishing this activity, so the task
	 * and its tabs stay in memory.
	 */
	private void displayHome() {
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.addCategory(Intent.CATEGORY_HOME);
		startActivity(it);
	}

	protected void showCloseBottomTab(boolean isShow) {
		if (isShow) {
			findViewById(R.id.main_bottom_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.main_bottom_layout).setVisibility(View.GONE);
		}
	}

	protected void showCloseDialog(boolean isShow) {
		// Closing only dismisses and clears the dialog when it is showing; a hidden dialog keeps
		// its reference.
		if (isShow && dialog != null) {
			dialog.show();
		} else {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (dialog2 != null) {
			dialog2.dismiss();
			dialog2 = null;
		}
		super.onDestroy();
	}

	/**
	 * 
	 * 事件相应
	 */
	public void onEventMainThread(MainActTabType tabType) {
		if (tabType.isDrawerMenu()) {
			if (msLayout.isOpen()) {
				msLayout.closePane();
			} else {
				msLayout.openPane();
			}
		} else if (mtabHost != null) {
			if (tabType.getNotType() == 0) {
				// A notType of 0 switches to the given tab and then casts that tab's activity to
				// ResearchCircleActivity, so senders must pass the index of the research tab.
				mtabHost.setCurrentTab(tabType.getType());
				((ResearchCircleActivity)getLocalActivityManager().getCurrentActivity()).setPageIndex(1);
			} else{
				isShowBig=false;
				 // Any other notType clears isShowBig and only sets it again, with a refresh of
				 // the bar, when getShowMainActTab() is positive.
				 if(tabType.getShowMainActTab()>0){
					 isShowBig=true;
					 updateSelectedTab();
				 }
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// A focused window means the layout has been measured and attached, so menu data that
			// arrives from now on can be drawn directly instead of being deferred through
			// isLodeData.
			isNetData=true;
			// The drawer views are looked up and wired only once, on the first focus gain;
			// isDrawer is cleared inside setDrawer so later focus changes skip this.
			if(isDrawer){
				setDrawer();
			}
		}
	}
	private void setDrawer(){
		isDrawer=false;
		 butAnnouncement = (LinearLayout) findViewById(R.id.but_main_announcement);
		 butFeedback = (LinearLayout) findViewById(R.id.but_main_feedback);
		 butSet = (LinearLayout) findViewById(R.id.but_main_set);
		 butRemind = (LinearLayout) findViewById(R.id.custom_remind);
		 
		 newUserManual = (ImageView) findViewById(R.id.new_user_manual);
		
		 reminderPoint = (TextView) findViewById(R.id.remind_updata);
		 
		 newUserFacility = (ImageView)findViewById(R.id.new_user_facility);
		 
		 
		 butAnnouncement.setOnClickListener(menu);
		 butFeedback.setOnClickListener(menu);
		 butSet.setOnClickListener(menu);
		 butRemind.setOnClickListener(menu);
		 findViewById(R.id.but_main_user_manual).setOnClickListener(menu);
		 findViewById(R.id.but_main_user_statement).setOnClickListener(menu);
		 findViewById(R.id.but_main_user_facility).setOnClickListener(menu);
		 findViewById(R.id.but_main_user_zxing).setOnClickListener(menu);
		 txtFeedback = (TextView) findViewById(R.id.text_feedback);
		 
		 mLinearContainer = (LinearLayout) findViewById(R.id.linear_main_container);
		 linear_dras = (LinearLayout) findViewById(R.id.linear_dras);
		 
		 setVersonInfo();
		 setDrawerSize();
		 // Menu counts that arrived before the first focus were only stored, so they are applied
		 // here once the drawer views exist.
		 if(isLodeData){
			 setMenuImage();
		 }
		 
		 boolean isShow = PreferencesUtil.getBoolean(this, "IS_SHOW_NEW_MENU");
		 boolean isFacility = PreferencesUtil.getBoolean(this, "IS_SHOW_NEW_FACILITY_MENU");
		 if(isShow){

			 newUserManual.setVisibility(View.VISIBLE);
		 }else{

			 newUserManual.setVisibility(View.INVISIBLE);
		 }
		 if(isFacility){
			 newUserFacility.setVisibility(View.VISIBLE);
		 }else{
			 newUserFacility.setVisibility(View.INVISIBLE);
		 }
	}
	
	private void startActivityByVisitor(Intent intentV, Intent intent , boolean visitor){
		if(visitor){
			startActivity(intentV);
		}else{
			startActivity(intent);
		}
	}
	/**
	 * Both branches start for result with request code 100; only the chosen intent differs by
	 * visitor state.
	 */
	private void startActivityByVisitor1(Intent intentV, Intent intent , boolean visitor){
		if(visitor){
			startActivityForResult(intentV, 100);
		}else{
			startActivityForResult(intent, 100);
		}
	}
	/**
	 * 显示版本信息
	 */
	private void setVersonInfo(){
        txtVer=(TextView) findViewById(R.id.text_main_ver);
        txtVer.setText(getResources().getString(
				R.string.person_15)
				+ Util.getVersionName(this));
        // The version text is hidden below Honeycomb, where the alpha fade applied during sliding
        // is not native.
        if(Build.VERSION.SDK_INT <Build.VERSION_CODES.HONEYCOMB){
        	txtVer.setVisibility(View.GONE);
        }
	}
	private void setDrawerSize(){
		// The menu width is four fifths of the screen; on a 1080 px wide screen that is 864 px.
		int widthMs=(int) ((sWidth / 5.0f)*4);
		 SlidingPaneLayout.LayoutParams params = (SlidingPaneLayout.LayoutParams) linear_dras.getLayoutParams();
		 params.width=widthMs;
		 linear_dras.setLayoutParams(params);
	}
	
	private void getMenuDataFromNet(){
		String uri="/user/menuinfo";
		StockRequest request = RequestUtil.createRequest(this, uri,null,new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dimissLoading();
						if (response == null) {
							showCustomToast(R.string.toat_text3);
						} else {
							LogUtils.d(TAG, "菜单返回JSON数据为：" + response.toString());
							try {
								String status = response.getString("status");
								// Success is detected by the status string ending in "001"; any
								// other status is only logged and leaves the previous counts in
								// place.
								if (status.endsWith("001")) {
									 noticecount = response
											 .getInt("noticecount");
									 feedbackcount = response
											 .getInt("feedbackcount");
									 customize = response
											 .getInt("reminderisupdate");

									 // Before the first focus the drawer views are not yet bound,
									 // so the counts are kept and isLodeData tells setDrawer to
									 // apply them later.
									 if(isNetData){
										 setMenuImage();
									 }else{
										 isLodeData=true;
									 }

								} else {
									LogUtils.d(TAG,
											StatusJsonUtils.getStatus(status));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showCustomToast(R.string.NET_NOT_TEXT);
						dimissLoading();
					}
				});
		
		executeRequest2(request);
	}
	
	private void setMenuImage(){
		// txtFeedback stays null until setDrawer has run, so this does nothing before the drawer
		// is wired.
		if (txtFeedback != null) {
			if (noticecount == 0 && feedbackcount == 0) {
				menuImage.setImageResource(R.drawable.slide_icon_black);
				txtFeedback.setVisibility(View.INVISIBLE);
			} else {
				txtFeedback.setVisibility(View.VISIBLE);
				menuImage.setImageResource(R.drawable.slide_icon_black02);

				// The menu badge holds notices plus feedback; the reminder point and title badge
				// below are updated on every path.
				if (noticecount != 0 && feedbackcount != 0) {
					txtFeedback.setText(String
							.valueOf(noticecount + feedbackcount));
				} else {
					if (noticecount != 0) {
						txtFeedback.setText(String
								.valueOf(noticecount));
					} else {
						if (feedbackcount != 0) {
							txtFeedback.setText(String
									.valueOf(feedbackcount));
						}
					}

				}
			}
			if(customize>0){
				reminderPoint.setVisibility(View.VISIBLE);
				reminderPoint.setText(String.valueOf(customize));
				menuImage.setImageResource(R.drawable.slide_icon_black02);
			}else{
				reminderPoint.setVisibility(View.INVISIBLE);
			}

			// Example: 2 reminders, 3 notices and 1 feedback give a title badge of 6; a zero total
			// hides the badge.
			int txttoast = customize + noticecount + feedbackcount;
			if (txttoast != 0){
				textMegNumer.setVisibility(View.VISIBLE);
				textMegNumer.setText(String
						.valueOf(txttoast));
			}else{
				textMegNumer.setVisibility(View.GONE);
			}
		}
	}
	
	// 菜单点击
	public class OnClickMenu implements View.OnClickListener {

		@Override
		public void onClick(View v) {
            boolean isVisitor = userService.isVisitor();
			switch (v.getId()) {
			case R.id.but_main_announcement:
				startActivity(new Intent(MainTabActivity.this, NoticeListActivity.class));
				break;
			case R.id.custom_remind:
				startActivityByVisitor1(new Intent(
						MainTabActivity.this, CustomizeActivity.class),
						new Intent(
								MainTabActivity.this, CustomizeActivity.class), isVisitor);
				// Opening the reminder screen hides its count dot right away, without waiting for
				// new server counts.
				reminderPoint.setVisibility(View.INVISIBLE);
				break;
			case R.id.but_main_user_facility:
				// The tool box badge is a one-time marker: visiting it clears the preference so it
				// stays hidden afterwards.
				PreferencesUtil.putBoolean(MainTabActivity.this, "IS_SHOW_NEW_FACILITY_MENU", false);
				newUserFacility.setVisibility(View.INVISIBLE);
				startActivityByVisitor(new Intent(MainTabActivity.this,
						ToolBoxActivity.class),
						new Intent(MainTabActivity.this,
								ToolBoxActivity.class), isVisitor);
				break;
			case R.id.but_main_user_statement:
				startActivityByVisitor(new Intent(MainTabActivity.this,
						StatementActivity.class),
						new Intent(MainTabActivity.this,
								StatementActivity.class), isVisitor);
				break;

			case R.id.but_main_feedback:
				startActivityByVisitor(new Intent(MainTabActivity.this,
						UserFeedListActivity.class),
						new Intent(MainTabActivity.this,
								UserFeedListActivity.class), isVisitor);
				break;

			case R.id.but_main_user_zxing:
				if(!isVisitor){
					startActivity(new Intent(MainTabActivity.this,ZxingActivity.class));
				}else{
					showLogin();
				}
			break;
			case R.id.but_main_set:
				startActivityByVisitor(new Intent(MainTabActivity.this,
						AppSetActivity.class),
						new Intent(MainTabActivity.this,
								AppSetActivity.class),isVisitor);
				break;
			case R.id.but_main_user_manual:
				startActivityByVisitor(new Intent(MainTabActivity.this,
						UserManualActivity.class),
						new Intent(MainTabActivity.this,
								UserManualActivity.class), isVisitor);
				
				newUserManual.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}

			// Every menu click toggles the pane, so a click with the pane open also closes it.
			if (msLayout.isOpen()) {
				msLayout.closePane();
			} else {
				msLayout.openPane();
			}
		}

	}
	
}
