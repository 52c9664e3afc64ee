/*
 * Shows a round menu of reasons for one abnormal stock move, picked by the "abnormalid" extra, and
 * opens a detail screen for the item the user taps. On every resume, two requests run. One builds
 * a new RoundMenuView and chooses its size and type from the item counts. The other fills the
 * stock name, code and price change. For type 2 or 3 menus the icon from getImageView shows first
 * while isTow is true. Tapping it plays the scale-and-fade set, and onAnimationEnd scrolls the
 * container and puts the menu in its place. RoundMenuClick works only after the stock response has
 * set resultData.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.cyleza.R;
import com.cyleza.data.AbnormalReasonsSelectionResultData;
import com.cyleza.data.LogicData;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.RoundMenuView;

import org.json.JSONObject;

/**
 * 圆圈转盘的类
 */
public class NewLogicActivity extends BaseActivity implements RoundMenuView.onRoundMenuClick,
		android.view.View.OnClickListener ,Animation.AnimationListener{
	private LogicData data;// 数据
	private RoundMenuView menuView;// 圆圈数据
	private LinearLayout logicLinear;// 布局中的线性布局
	private AbnormalReasonsSelectionResultData resultData;// 股票数据
	private HttpManagerTan httpManagerTan;// 网络请求
	private static final String TAG = NewLogicActivity.class.getSimpleName();
	/**
	 * Stays -1 when the starting intent has no "abnormalid" extra; that value is still sent in
	 * both requests.
	 */
	private int abnormalid;// 异动ID
	/**
	 * Copy of the menu type chosen in the menu response; onAnimationEnd reads it to pick a scroll
	 * offset.
	 */
	private int type=1;//类型
	private ImageView imageView;//异动图标
	/**
	 * True until the icon animation first starts; afterwards, later menu responses add the menu
	 * directly instead of the icon.
	 */
	private boolean isTow=true;//是否先显示异动图标
	private AnimationSet animationSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_new_logic_activity);
		logicLinear = (LinearLayout) findViewById(R.id.linear_new_logic);
		httpManagerTan = HttpManagerTan.getHttpManagerTan();
		getIntentData();
		setTitle();
		setAnimation();
	}

	/**
	 * 设置动画
	 */
	private void setAnimation() {
		// Scale and fade run together for 600 ms, sharing one interpolator; the scale grows from
		// 1.0 to 1.5 around the view's centre while alpha drops from 1.0 to 0.3.
		animationSet=new AnimationSet(true);
		Animation scale=new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(600);
		Animation alfa=new AlphaAnimation(1.0f, 0.3f);
		alfa.setDuration(600);
		animationSet.addAnimation(scale);
		animationSet.addAnimation(alfa);
		animationSet.setAnimationListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests run on every resume, so coming back from a detail screen fetches the data
		// again and rebuilds the menu.
		requestData(abnormalid);
		requestReasonsSelectionResultData(abnormalid);
	}

	// 设置标题
	private void setTitle() {
		showBackBtn();
		setBarBackListener(this);
	}

	// 获取从上一个界面传过来的数据
	private void getIntentData() {
		abnormalid = getIntent().getIntExtra("abnormalid", -1);
	}

	/**
	 * 请求网络
	 */
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject json) {
			if (NewLogicActivity.this.isDialogShowIng()) {
				doSubtractRequestNumber(); // 减少一次进度框请求
			}
			// Each response makes a new menu and clears the container first, so repeated responses
			// replace the old view instead of stacking.
			data = new LogicData(json);
			menuView = new RoundMenuView(NewLogicActivity.this);
			logicLinear.removeAllViews();
			menuView.setLinearLayout(logicLinear);
			menuView.setClick(NewLogicActivity.this);
			// Followway is checked before reasons. Example: 4 followway items give type 2 whatever
			// the reasons count; with 3 followway items, 15 reasons give type 2, 25 give type 3,
			// and 10 or 31 fall to type 1.
			if (data.getFollowway() != null && data.getFollowway().size() > 3) {// 市场反应
				menuView.setLayoutParams(tallParams());// 拉长
				menuView.setType(2);
				type=2;
				if(isTow){
					logicLinear.addView(getImageView());
				}else{
					logicLinear.addView(menuView);
				}
			} else if (data.getReasons() != null && data.getReasons().size() > 10&&data.getReasons().size() < 21) {// 分配
				menuView.setLayoutParams(tallParams());// 拉长
				menuView.setType(2);
				type=2;
				if(isTow){
					logicLinear.addView(getImageView());
				}else{
					logicLinear.addView(menuView);
				}
			} else if (data.getReasons() != null && data.getReasons().size() > 20&&data.getReasons().size() < 31) {// 分配
				menuView.setLayoutParams(wideParams());// 拉宽
				menuView.setType(3);
				type=3;
				if(isTow){
					logicLinear.addView(getImageView());
				}else{
					logicLinear.addView(menuView);
				}
			} else {// 默认
				menuView.setLayoutParams(defaultParams());// 不变
				menuView.setType(1);
				type=1;
				// Type 1 never shows the icon, so no animation or scroll happens for it.
				logicLinear.addView(menuView);
			}
			// Data is set even while only the icon is in the container, so the menu is ready when
			// onAnimationEnd swaps it in.
			menuView.setReasonsData(data.getReasons(),data.getResult(),data.getFollowway());

		}
	};

	// 默认配置
	private LinearLayout.LayoutParams defaultParams() {
		return new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Util.dip2px(NewLogicActivity.this, 760));
	}

	// 拉长配置
	private LinearLayout.LayoutParams tallParams() {
		return new LinearLayout.LayoutParams(
				Util.dip2px(NewLogicActivity.this, 600),
				Util.dip2px(NewLogicActivity.this, 1485));
	}

	// 拉宽配置
	private LinearLayout.LayoutParams wideParams() {
		return new LinearLayout.LayoutParams(
				Util.dip2px(NewLogicActivity.this, 1200),
				Util.dip2px(NewLogicActivity.this, 2710));
	}

	/**
	 * 请求数据
	 * 
	 * @param abnormalid
	 */
	private void requestData(int abnormalid) {
		// Both requests share one loading dialog, so the second request does not open another one;
		// a false return means the request was not sent.
		if (httpManagerTan.AbnormalStockslogicmap(this, abnormalid, listener)) {
			if (!isDialogShowIng()) {
				showLoading(); // 展示请求进度
			}
		} else {
			showCustomToast("当前网络不可用，请检查");// 提示网络问题
		}
	}
/**
 * 显示异动图标
 * @return
 */
	private ImageView getImageView() {
		// Built once and reused; the fixed id 598 is how onClick tells the icon apart from the
		// back button.
		if(imageView==null){
			imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			imageView.setId(598);
			imageView.setImageResource(R.drawable.logic_shile);
			imageView.setOnClickListener(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return imageView;
	}

	Response.Listener<JSONObject> listenerReasonsSelection = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject json) {
			if (NewLogicActivity.this.isDialogShowIng()) {
				doSubtractRequestNumber(); // 减少一次进度框请求
			}
			resultData = new AbnormalReasonsSelectionResultData(json);
			if (resultData != null) {
				if (!TextUtils.isEmpty(resultData.getStockname())) {
					((TextView) findViewById(R.id.logic_new_stock_name))
							.setText(resultData.getStockname());
				}
				if (!TextUtils.isEmpty(resultData.getStockno())) {
					((TextView) findViewById(R.id.logic_new_stock_on))
							.setText(resultData.getStockno());
				}
				// Only positive ratios get a "+": 2.5 shows "+2.5%", while negative values keep
				// their own minus sign and zero shows no sign.
				if (resultData.getPriceratio() > 0) {
					((TextView) findViewById(R.id.logic_new_stock_parce))
							.setText("+" + resultData.getPriceratio() + "%");
				} else {
					((TextView) findViewById(R.id.logic_new_stock_parce))
							.setText(resultData.getPriceratio() + "%");
				}
			}
		}
	};

	/**
	 * 获取股票信息
	 * 
	 * @param abnormalid
	 */
	private void requestReasonsSelectionResultData(int abnormalid) {
		if (httpManagerTan.ViewAbnormalReasonsSelectionResult(this, abnormalid,
				listenerReasonsSelection)) {
			if (!isDialogShowIng()) {
				showLoading(); // 展示请求进度
			}
		} else {
			showCustomToast("当前网络不可用，请检查");// 提示网络问题
		}
	}

	@Override
	public void RoundMenuClick(int id,int type, String name,int is007) {
		LogUtils.d(TAG, "点击:" + name + ",,,,ID:" + id);
		if (resultData != null) {
			Intent it = new Intent();
			it.putExtra("id", id);
			it.putExtra("stockno", resultData.getStockno());
			it.putExtra("stockname", resultData.getStockname());
			it.putExtra("abnormalid", abnormalid);
			it.putExtra("yuqi", resultData.getExpect());
			it.putExtra("abnormalmsg",resultData.getAbnormaltitle());
			it.putExtra("title", name);
			it.putExtra("background", resultData.getBackground());
			if(type==1){
				it.putExtra("is007", is007);
				it.setClass(this, AbnormalActivity.class);
			}else if(type==2){
				it.setClass(this, PreliminaryActivity.class);
			}else{
				it.setClass(this, FollowUpPathActivity.class);
			}
			startActivity(it);

		} else {
			// A tap before the stock response arrives only shows this message.
			showCustomToast("数据未请求完成");// 提示数据尚未返回
		}
	}

	@Override
	public void onClick(View v) {
		// Every other click, including the bar back button wired in setTitle, closes the screen.
		if (v.getId() == 598) {
			// Stops a second tap from restarting the animation while it is running.
			if(!isAnimation){//如果动画没有在执行
				imageView.startAnimation(animationSet);
			}
		} else {
			this.finish();
		}
	}

	private boolean isAnimation=false;

	@Override
	public void onAnimationEnd(Animation animation) {
		if(type==2){//拉长
			// The scroll offsets use the same dp sizes as tallParams and wideParams. For type 2 the X
			// offset is one fifth of the 600 dp width. For type 3 it is one third of each of 1200
			// and 2710 dp.
			logicLinear.scrollTo(Util.dip2px(this, 600) / 5, menuView.getScrollY());
		}if(type==3){
			logicLinear.scrollTo(Util.dip2px(this, 1200)/3,Util.dip2px(this, 2710)/3);
		}
		// The icon is removed and the menu takes its place; clearing isAnimation then allows taps
		// again.
		logicLinear.removeAllViews();
		logicLinear.addView(menuView);
		isAnimation=false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Clearing isTow here means any menu response from now on, such as after onResume, skips
		// the icon.
		isAnimation=true;
		isTow=false;
	}
}
