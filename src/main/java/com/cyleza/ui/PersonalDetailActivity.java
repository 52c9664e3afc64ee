/*
 * Shows another user's profile: a header with avatar, alias, rank, following and fan counts and a
 * follow button, above a two-tab pager. onCreate builds the pager in initTitle first, then binds
 * the header views, reads the "userid" extra and requests the profile. The profile response fills
 * the header and stores the follow state in isattention. Tapping the follow button sends a follow
 * or unfollow request chosen from isattention, and a successful reply calls requestData again so
 * the header and button text refresh. The two count areas open PersonalAttentionActivity for the
 * same user, with type 0 for following and 1 for fans.
 */
package com.cyleza.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.UserService;
import com.cyleza.fragment.PersonalDetailFragment;
import com.cyleza.fragment.PersonalStockFragemt;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.OkHttpRequestManager;
import com.cyleza.http.OkHttpRequestUtil;
import com.cyleza.image.RoundImageView;
import com.cyleza.utils.Util;
import com.cyleza.widget.SlidingTabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他人个人详情界面
 */
public class PersonalDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Passed with every request so OkHttpRequestManager groups this screen's calls under the class
	 * name.
	 */
	private final static String TAG = PersonalDetailActivity.class.getName();
	private ViewPager viewPager;
	private SlidingTabLayout tabSliding;
	private List<String> fragmentsTitle;
	private List<Fragment> fragments;
	private MyPagerFragmentAdapter adapter;
	private RoundImageView userimg;
	private TextView alias;
	private TextView rankLevel;
	private TextView attentionCount;
	private LinearLayout attentionNumber;
	private LinearLayout fansLayout;
	private TextView fansCount;
	private TextView attention;
	/**
	 * Set to 0 for the following list and 1 for the fans list, then sent as a string extra.
	 */
	private int type;
	/**
	 * Filled from the profile response. Above zero means the viewer already follows this user; it
	 * decides both the button text and which request the next tap sends.
	 */
	private int isattention;
	/**
	 * Starts as the intent extra and is replaced by the server's numeric "userid" after each
	 * successful profile load. Follow requests and the list screens use this value.
	 */
	public String userid;
	private int currentIndex = 0;
	/**
	 * 1 when an unfollow is sent and 0 when a follow is sent; set in onClick just before the
	 * request.
	 */
	private int praisetype = 0;

	/**
	 * The default head image shows while the avatar loads and when the URL is empty; loaded images
	 * are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaulthead)
			.showImageForEmptyUri(R.drawable.defaulthead).cacheInMemory(true)
			.cacheOnDisk(true).build();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_detail_activity);
		initTitle();
		initView();
	}

	private void initTitle() {
		// The lists must exist before the adapter is built, because the adapter keeps the fragment
		// list and reads titles from fragmentsTitle.
		addFragmentType();
		viewPager = (ViewPager) findViewById(R.id.personal_viewpagers);
		adapter = new MyPagerFragmentAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentIndex);
		// The limit equals the page count (2), so both tab fragments stay alive while swiping
		// instead of being rebuilt.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.addOnPageChangeListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	private void initView() {
		userid = getIntent().getStringExtra("userid");
		userimg = (RoundImageView) findViewById(R.id.image_user_v);
		alias = (TextView) findViewById(R.id.alias);
		rankLevel = (TextView) findViewById(R.id.ranklevel);
		attentionCount = (TextView) findViewById(R.id.attentioncount);
		attentionNumber = (LinearLayout) findViewById(R.id.attention_number);
		attentionNumber.setOnClickListener(this);
		fansLayout = (LinearLayout) findViewById(R.id.fans_layout);
		fansLayout.setOnClickListener(this);
		fansCount = (TextView) findViewById(R.id.fanscount);
		attention = (TextView) findViewById(R.id.attention);
		attention.setOnClickListener(this);

		tabSliding = (SlidingTabLayout) findViewById(R.id.personal_sliding_layou);
		tabSliding.setCustomTabView(R.layout.item_tab_main_sliding,
				R.id.tv_tab_mian_item);
		tabSliding.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.orange_color);
			}

			@Override
			public int getDividerColor(int position) {
				// A divider colour of 0 is fully transparent, so no divider is visible.
				return 0;
			}
		});
		// This needs the adapter set in initTitle, which is why onCreate calls initTitle first.
		// Tab labels come from getPageTitle.
		tabSliding.setViewPager(viewPager);

		/* 判断点击的用户和登录的用户是否相同 */

		// Compares the shown user with the logged-in user's id (UserService keeps it); the follow
		// button is hidden on one's own page. A missing "userid" extra throws a
		// NullPointerException here.
		if (userid.equals(String.valueOf(UserService.newInstance(this).getUserId()))) {
			attention.setVisibility(View.INVISIBLE);
		} else {
			attention.setVisibility(View.VISIBLE);
		}
		requestData();
	}

	/**
	 * 设置fragment
	 */
	public void addFragmentType() {
		fragmentsTitle = new ArrayList<String>();
		fragments = new ArrayList<Fragment>();
		// Titles and fragments are paired by index: title 0 goes with PersonalDetailFragment and
		// title 1 with PersonalStockFragemt.
		fragmentsTitle.add("TA的提问/回答");
		fragmentsTitle.add("TA的自选股");
		fragments.add(new PersonalDetailFragment());
		fragments.add(new PersonalStockFragemt());

	}

	// 网络请求用户的信息
	private void requestData() {
		// A network type of 0 counts as offline, so a toast is shown and nothing is sent.
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
			return;
		} else {
			List<AParameter> parameters = new ArrayList<AParameter>();
			parameters.add(new AParameter("userid", userid));
			Request request = OkHttpRequestUtil.getOkHttpRequest(this,
					parameters, "/User/personshow", TAG);
			OkHttpRequestManager.addRequest(request,
					new ApiResponseInterface() {
                        @Override
                        public void onError(Request request) {

                        }

                        @Override
						public void onResponse(JSONObject json) {
							if (json != null) {
								try {
									String status = json.getString("status");
									// Only a status ending in "001" fills the header; any other
									// status shows a toast. onError does nothing, so a failed call
									// leaves the header as it was.
									if (status.endsWith("001")) {
										// An empty avatar URL skips loading, and the image view
										// keeps what it already shows.
										if (!TextUtils.isEmpty(json
												.getString("userimg"))) {
											imageLoader.displayImage(json
													.getString("userimg"),
													userimg, options);
										}
										// getInt throws JSONException if the field is missing or
										// not numeric. That exception is caught below, and the
										// fields after it stay unset.
										userid = String.valueOf(json
												.getInt("userid"));
										alias.setText(json.getString("alias"));
										rankLevel.setText(json
												.getString("ranklevel"));
										attentionCount.setText(json
												.getString("attentioncount"));
										fansCount.setText(json
												.getString("fanscount"));
										isattention = json.getInt("isattention");
										// For example, isattention 1 shows "已关注" and 0 shows
										// "+关注".
										if (isattention > 0) {
											attention.setText("已关注");
										} else {
											attention.setText("+关注");
										}
									} else {
										showCustomToast("网络异常");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						}

					});
		}

	}

	// 设置关注和取消关注
	private void setAttentionRequest(final int praisetype) {
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
			return;
		} else {
			List<AParameter> prams = new ArrayList<AParameter>();
			// Uses a fixed type "2" and sends the shown user's id as "questionid".
			prams.add(new AParameter("type", "2"));
			prams.add(new AParameter("praisetype", String.valueOf(praisetype)));
			prams.add(new AParameter("questionid", userid));
			Request request = OkHttpRequestUtil.getOkHttpRequest(this, prams,
					"/AbnormalStocks/questionpraise", TAG);
			OkHttpRequestManager.addRequest(request,
					new ApiResponseInterface() {
                        @Override
                        public void onError(Request request) {

                        }

                        @Override
						public void onResponse(JSONObject json) {
							try {
								// Passes the same praisetype that was sent, so the toast matches
								// the action.
								dealJson(json, praisetype);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}

	}

	// 处理关注/取消关注的返回结果
	private void dealJson(JSONObject json, int praisetype)
			throws JSONException {
		if (json != null) {
			String status = json.getString("status");
			if (!TextUtils.isEmpty(status)) {
				if (status.endsWith("001")) {
					// Reloading the profile refreshes isattention and the button. Without it, the
					// next tap would send the same action again.
					requestData();
					// A praisetype of 1 means an unfollow was sent.
					if (praisetype > 0) {
						showCustomToast("已取消关注");
					} else {
						showCustomToast("关注成功");

					}
				} else {
					// A non-empty status that does not end in "001" shows a failure toast; an
					// empty status shows nothing.
					showCustomToast("发送失败！");
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * Pages come from the list passed in, but titles come from the outer fragmentsTitle, so both
	 * lists must be the same length. A null list gives zero pages.
	 */
	class MyPagerFragmentAdapter extends FragmentPagerAdapter {

		private List<Fragment> list;

		public MyPagerFragmentAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragmentsTitle.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.attention:
			// The action comes from the last loaded follow state: a user already followed gets 1
			// (unfollow), otherwise 0 (follow).
			if (isattention > 0) {
				praisetype = 1;
			} else {
				praisetype = 0;
			}
			setAttentionRequest(praisetype);
			break;
		// 我关注的人
		case R.id.attention_number: {
			type = 0;
			Intent intent = new Intent(this, PersonalAttentionActivity.class);
			// The screen title is built from the displayed alias; for example, "Tom" becomes
			// "Tom的关注".
			intent.putExtra("alias", alias.getText().toString() + "的关注");
			intent.putExtra("userid", userid);
			intent.putExtra("type", String.valueOf(type));
			startActivity(intent);
		}
			break;
		// 关注我的人
		case R.id.fans_layout: {
			type = 1;
			Intent intentFans = new Intent(this, PersonalAttentionActivity.class);
			intentFans.putExtra("alias", alias.getText().toString() + "的粉丝");
			intentFans.putExtra("userid", userid);
			intentFans.putExtra("type", String.valueOf(type));
			startActivity(intentFans);
		}
			break;
		default:
			break;
		}
	}
}
