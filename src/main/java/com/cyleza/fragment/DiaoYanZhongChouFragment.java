/*
 * Shows one stock's crowdfunding research page inside a pull-to-refresh scroll view: the creator
 * header, the preliminary plan, key clues, adopted suggestions and a paged activity log of
 * comments. Loading starts when the fragment is shown to the user or pulled down. loadZhongChou
 * fetches the crowdfunding record, and its success handler fills the header and both clue lists,
 * records the supporter flag, then calls postCemmnt to reload the first comment page. The
 * supporter flag (isSupporterNumber) sets how many comments a page fetches, whether pull-up paging
 * and log item clicks work, and which hint views show. Paging state (mMinid, mHasMore) and the
 * logData list persist across requests, and every first-page load resets mMinid to zero.
 */
package com.cyleza.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyleza.R;
import com.cyleza.adapter.CommentsLogAdapter;
import com.cyleza.adapter.MyAdapter;
import com.cyleza.adapter.MyGridViewAdapter;
import com.cyleza.data.CrowdFundingEntity;
import com.cyleza.data.analyse.CommentEntity;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.image.RoundImageView;
import com.cyleza.ui.AbnormalidWebActivity;
import com.cyleza.ui.SendCuldActivity;
import com.cyleza.ui.interactive.BaseCommentFragment;
import com.cyleza.ui.interactive.InteractiveDiscActivity;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.StatusJsonUtils;
import com.cyleza.utils.TimeUtils;
import com.cyleza.utils.Util;
import com.cyleza.utils.voice.VoicePlay;
import com.cyleza.widget.LeadDialog;
import com.cyleza.widget.NoScrollGridView;
import com.cyleza.widget.NoScrollListView;
import com.cyleza.widget.sendmsg.SendMsgHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the plan expand row and for both pull directions of the scroll view. The
 * stock number, abnormal id, paging fields, loading dialog, image loader and send helper it uses
 * are inherited fields.
 */
public class DiaoYanZhongChouFragment extends BaseCommentFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private Context context;
    /**
     * Serves as the log tag, as the tag every Volley request is queued under in RequestManager,
     * and as a preference key in getIsLead.
     */
    private static final String TAG = DiaoYanZhongChouFragment.class.getName();
	/**
	 * Avatar and clue images show the default head while loading or when the URI is empty, and are
	 * cached both in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaulthead)
			.showImageForEmptyUri(R.drawable.defaulthead).cacheInMemory(true)
			.cacheOnDisk(true).build();
	private PullToRefreshScrollView scrollView;
	private View showZhongChou;// 显示该股众筹数据界面
	private View notZhongChou;// 未有该股众筹
	private RoundImageView imageUser;// 创建者头像
	private TextView mName;// 创建者名字
	private TextView mDate;// 创建时间
	private TextView mNumber;// 支持人数
	private TextView mRemain;// 剩余时间
	private View comment;// 评论view
	private View numbs;
	private TextView mTextPlan;// 初步预期计划显示
	private TextView mTextFull;// 初步预期计划伸缩显示
	private ImageView mIcoShow;// 伸缩制定
	private View notSupporterView;// 不是支持者的显示(支持后可见部分）
	/**
	 * Copied from the crowdfunding response's issupporter value; zero marks a non-supporter, and
	 * any positive value unlocks paging, log clicks and the full page size.
	 */
	private int isSupporterNumber = 0;
	private TextView mTextClewNumber;// 关键线索数量
	private NoScrollListView mListClew;// 关键线索list
	private View mTextClewNotShow;// 非支持者时的关键线索提示
	private View mClewNotData;// 无数据暂无提示
	private NoScrollListView mListCollects;// 采纳建议
	private View mCollectsNotData;// 该部分无数据
	private NoScrollListView mListLog;// 动态
	private View logNotData;// 动态部分无数据
	private MyAdapter myAdapterClew;// 关键线索适配器
	private MyAdapter myAdapterCollects;// 采纳建议适配器
	private MyAdapter myAdapterLog;// 动态适配器
    private List<HashMap<String, Object>> logData;
    /**
     * 是否是wifi状态下，true为wifi直接加载图片
     */
    private boolean isWifiImage = true;

    // 存储gridview
    private Map<Integer, Object> chece = new HashMap<>();

    /**
     * A Handler made with no looper argument binds to the thread that constructs the fragment, so
     * the delayed runnable runs there.
     */
    private Handler handler = new Handler();
    /**
     * Retries the first load after setUserVisibleHint found the views not ready yet. If the views
     * are still not initialised when it runs, it does nothing and is not posted again.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // removeCallbacks drops any other pending copy of this runnable so the same load is
            // not repeated.
            if (isShowFragment) {
            loadZhongChou();
                handler.removeCallbacks(runnable);
            }

        }
    };
    /**
     * 股票名称
     */
    private String mStockName;

    /**
     * The fragment must be created with an arguments Bundle; a missing abnormalid reads as 0
     * through getInt.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        mStockno = args.getString("stockno");
        mStockName = args.getString("stockname");
        mAbnormalid = args.getInt("abnormalid");
        context = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view from onCreateView already exists here, so all findViewById lookups in initView
        // succeed.
        initView(getView());
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater
				.inflate(R.layout.diaoyanzhongchou_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Called by a pager when this page becomes visible or hidden, which can happen before
	 * onActivityCreated has run initView.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isShowFragment) {
            loadZhongChou();
            } else {
                // Views are not bound yet, so the load waits 2000 ms and runs through runnable
                // only if initView has finished by then.
                handler.postDelayed(runnable, 2000);
                }
        } else {
            // Hiding the page cancels a pending delayed load so it cannot fire while another page
            // is shown.
            handler.removeCallbacks(runnable);
                }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping also cancels the delayed load so it cannot run against a stopped fragment.
        handler.removeCallbacks(runnable);
    }

    /**
     * Set true only at the end of view setup in initView, and read by setUserVisibleHint and
     * runnable to tell whether loading may start.
     */
    private boolean isShowFragment;// 判断该Fragment是否可见

    /**
     * @param view
     *            初始化界面
     */
    private void initView(View view) {
        boolean bot = PreferencesUtil.getBoolean(context, "SET_APP_WIFI_IMAG");
        int net = Util.isNetType(context);
        // isWifiImage starts true and is only ever cleared here: it becomes false only when the
        // network type is 2 and the SET_APP_WIFI_IMAG preference is true; type 1 with the
        // preference off leaves it true.
        if (net == 1) {
            if (!bot) {
                isWifiImage = true;
            }
        } else if (net == 2) {
            if (bot) {
                isWifiImage = false;
            }
        }
        // From here on setUserVisibleHint may call loadZhongChou directly instead of posting the
        // delayed runnable.
        isShowFragment = true;
        showZhongChou = view.findViewById(R.id.zhongchou_show);
        notZhongChou = view.findViewById(R.id.not_zhongchou_show);
        scrollView = (PullToRefreshScrollView) view
                .findViewById(R.id.scroll_zhongchou);
        // Routes both pull-down (full reload) and pull-up (next comment page) gestures to this
        // fragment.
        scrollView.setOnRefreshListener(this);

        imageUser = (RoundImageView) view
                .findViewById(R.id.image_zhongchou_user);
        mName = (TextView) view.findViewById(R.id.text_zhongchou_name);
        mDate = (TextView) view.findViewById(R.id.text_zhongchou_date);
        mNumber = (TextView) view.findViewById(R.id.text_zhongchou_number);
        mRemain = (TextView) view.findViewById(R.id.text_zhongchou_remain);
        // 发送区域处理开始--------------------------
        mRecordingLayout = (LinearLayout) view.findViewById(R.id.layout_zhongchou_culd_recording);
        mIvVolumn = (ImageView) view.findViewById(R.id.iv_voice_recording);
        // The helper wraps the send area and takes this fragment as its callback owner; onPause
        // later reads its mInputMsg field to hide the keyboard.
        mSendHelper = new SendMsgHelper(view.findViewById(R.id.layout_zhongchou_culd_send), this);
        mSendHelper.setHint(R.string.send_culd_2);
        // 隐藏语音按钮
        view.findViewById(R.id.ib_yuyin).setVisibility(View.GONE);

		comment = view.findViewById(R.id.layout_input_msg);
		numbs = view.findViewById(R.id.view_zhongchou_user_numb);

		mTextPlan = (TextView) view.findViewById(R.id.text_zhongchou_plan);
		mTextFull = (TextView) view.findViewById(R.id.text_zhongchou_full);
		mIcoShow = (ImageView) view
				.findViewById(R.id.image_zhongchou_show_ico);
		view.findViewById(R.id.linear_zhongchou_show)
				.setOnClickListener(this);

		mTextClewNumber = (TextView) view
				.findViewById(R.id.text_zhongchou_clew);
		mListClew = (NoScrollListView) view
				.findViewById(R.id.list_zhongchou_clew);
		mTextClewNotShow = view.findViewById(R.id.text_zhongchou_clew_empt_show);
		mClewNotData = view.findViewById(R.id.txt_not_zhongchou_clew);
		{
        mListCollects = (NoScrollListView) view.findViewById(R.id.list_zhongchou_collects);
			mCollectsNotData = view.findViewById(R.id.txt_not_zhongchou_collects);
		}

        mListLog = (NoScrollListView) view
                .findViewById(R.id.list_zhongchou_ac_log);
        // logData is created once and bound to the log adapter here; later responses clear or
        // append to this same list and call notifyDataSetChanged instead of replacing the adapter.
        logData = new ArrayList<HashMap<String, Object>>();
        logNotData = view.findViewById(R.id.not_zhongchou_ac_log);
        notSupporterView = view.findViewById(R.id.text_zhongchou_clew_log_empt_show);
        setAdapterLog(logData);
	}

    /**
     * Public entry point for showing the guide on demand; unlike the automatic path in
     * commnetListener it does not consult the LEAD_ZHONGCHOU_SHOW preference.
     */
    public void MainClick() {
        // hasZhongChouData is true only after a successful crowdfunding response, so the guide is offered
        // only when the data views are filled.
        if (hasZhongChouData) {
            // Scrolls the page back to the top before the comment and numbers views are captured
            // as bitmaps.
            scrollView.getRefreshableView().scrollTo(0, 0);
            getIsLead(comment, numbs);
        } else {
            showCustomToast("无众筹数据");
        }
    }

    private static final String LEAD_ZHONGCHOU_SHOW = "LEAD_ZHONGCHOU_SHOW";

    /**
     * Snapshots the two given views with Util.getViewBitmap and shows them as images in a
     * LeadDialog built from lead_logicmap_dialog_layout.
     */
    private void getIsLead(View mainView, View numbsView) {
        Bitmap main = Util.getViewBitmap(mainView);
        Bitmap numb = Util.getViewBitmap(numbsView);
        // Only the main snapshot is checked; when it is null nothing is shown and just a debug log
        // line is written.
        if (main != null) {
            LeadDialog dialog = new LeadDialog(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(
                    R.layout.lead_logicmap_dialog_layout, null);
            ((ImageView) view.findViewById(R.id.lead_diaoyan_dialog_image))
                    .setImageBitmap(main);
            ((ImageView) view
                    .findViewById(R.id.lead_diaoyan_dialog_image_numbs))
                    .setImageBitmap(numb);
            dialog.creates(view).show();
            // Records true under the TAG key, which is separate from the LEAD_ZHONGCHOU_SHOW key
            // that commnetListener reads and clears.
            PreferencesUtil.putBoolean(context, TAG, true);
        } else {
            Log.d(TAG, "获取view图片失败！");
        }
    }

	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param imagView
	 */
	private void setImageBitmap(String url, ImageView imagView) {
		imageLoader.displayImage(url, imagView, options);
	}

	/**
	 * Tracks whether the full plan text is shown; it is flipped inside setTextShow, not by the
	 * click handler.
	 */
	private boolean isShow = false;

	/**
	 * 初步预期计划调整伸缩方法
	 * 
	 * @param boole
	 */
	private void setTextShow(boolean boole) {
		// The argument is the current isShow value, so each call toggles: starting from false, the
		// first click shows mTextFull with the up icon and sets isShow to true, and the second
		// click restores the short mTextPlan with the down icon.
		if (boole) {
			isShow = false;
			mTextPlan.setVisibility(View.VISIBLE);
			mTextFull.setVisibility(View.GONE);
			mIcoShow.setImageResource(R.drawable.logic_down);
		} else {
			isShow = true;
			mTextPlan.setVisibility(View.GONE);
			mTextFull.setVisibility(View.VISIBLE);
			mIcoShow.setImageResource(R.drawable.logic_up);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_zhongchou_show:
			// Passing the current flag makes the plan row act as a two-state expand and collapse
			// toggle.
			setTextShow(isShow);
			break;
        default:
            break;
		}
	}

	/**
	 * Builds a new adapter for the key clues on every crowdfunding response, so an earlier clue
	 * adapter and its click listener are replaced each time.
	 */
	private void setAdapterClew(List<HashMap<String, Object>> List) {
		myAdapterClew = new MyAdapter(context, List,
				R.layout.item_zhongchou_clew_layout, new String[] {}, new int[] {},
				new MyAdapter.OnItemRenderListener() {

					@Override
                    public void onItemRender(View convertView,
                            HashMap<String, Object> item, int position) {
						ViewClew viewClew = null;
						// The holder is cached in the row's tag so the six findViewById lookups
						// run once per created row and recycled rows reuse them.
						if (convertView.getTag() == null) {
							viewClew = new ViewClew();
							viewClew.clewName = (TextView) convertView
									.findViewById(R.id.item_text_clew_name);
							viewClew.clewAccept = (TextView) convertView
									.findViewById(R.id.item_text_clew_accept);
							viewClew.clewBoby = (TextView) convertView
									.findViewById(R.id.item_text_clew_boby);
							viewClew.showImage = convertView
									.findViewById(R.id.item_linear_clew_imag_show);
							viewClew.butShowImage = convertView
									.findViewById(R.id.item_linear_clew_not);
							viewClew.clewImage = (ImageView) convertView
									.findViewById(R.id.item_image_clew);
							convertView.setTag(viewClew);
						} else {
							viewClew = (ViewClew) convertView.getTag();
						}

                        // String.valueOf turns a missing value into the four-letter text null, so
                        // only an empty string reaches the NULL fallback below.
                        String name = String.valueOf(item.get("cluetitle"));
                        String boby = String.valueOf(item.get("cluecontent"));
                        String url = String.valueOf(item.get("imgurl"));
                        // Each item must hold an Integer under isaccept; the cast and unboxing
                        // fail on any other value.
                        int isaccept = (Integer) item.get("isaccept");
                        if (!TextUtils.isEmpty(name)) {
                            viewClew.clewName.setText(name);
                        } else {
                            viewClew.clewName.setText("NULL");
                        }
                        if (!TextUtils.isEmpty(boby)) {
                            viewClew.clewBoby.setText(boby);
                        } else {
                            viewClew.clewBoby.setText("NULL");
                        }
                        // Only the value 1 counts as adopted, with gray text and a gray
                        // background; every other value shows the collecting label in orange.
                        if (isaccept == 1) {
                            viewClew.clewAccept.setText("已采纳");
                            viewClew.clewAccept.setTextColor(context
                                    .getResources().getColor(
                                            R.color.gray_color));
                            viewClew.clewAccept
                                    .setBackgroundResource(R.drawable.gray_round_shape);
                        } else {
                            viewClew.clewAccept.setText("征集中");
                            viewClew.clewAccept.setTextColor(context
                                    .getResources().getColor(
                                            R.color.orange_color));
                            viewClew.clewAccept
                                    .setBackgroundResource(R.drawable.gray_round_shape_where);
                        }
                        if (!TextUtils.isEmpty(url)) {
                            viewClew.showImage.setVisibility(View.VISIBLE);
                            // When images are not auto-loaded the image stays hidden behind a tap
                            // target whose ImageClick loads the picture on demand; otherwise the
                            // image is loaded right away.
                            if (!isWifiImage) {
							viewClew.clewImage.setVisibility(View.GONE);
							viewClew.butShowImage.setVisibility(View.VISIBLE);
                                viewClew.butShowImage
                                        .setOnClickListener(new ImageClick(
                                                viewClew.clewImage, url,
                                                viewClew.butShowImage, position));
						} else {
							viewClew.clewImage.setVisibility(View.VISIBLE);
							viewClew.butShowImage.setVisibility(View.GONE);
                                setImageBitmap(url, viewClew.clewImage);
						}
					} else {
						viewClew.showImage.setVisibility(View.GONE);
					}
				}
			});
		// The item click listener is re-attached with each new adapter and reads items through
		// myAdapterClew, the adapter just created.
		mListClew.setAdapter(myAdapterClew);
		mListClew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> itemClew = (HashMap<String, Object>) myAdapterClew
                        .getItem(position);
                        // The clue page URL comes from the item's url key, not the imgurl key used
                        // for the thumbnail.
                        String url = String.valueOf(itemClew.get("url"));
						if (! TextUtils.isEmpty(url)) {
                    // Opens the clue in AbnormalidWebActivity with the fixed title, type 9 and the
                    // URL; an empty URL only shows a toast.
                    Intent intent = new Intent(context, AbnormalidWebActivity.class);
                    intent.putExtra("title", "关键线索");
                    intent.putExtra("type", 9);
                    intent.putExtra("url", url);
                    startActivity(intent);
						} else {
                    showCustomToast("暂无此关键线索对应URL");
						}
			}
		});
	}

	/**
	 * @param boole 是否展示关键线索ViewItem
	 */
	private void setShowClewList(boolean boole) {
		// The false branch also hides the non-supporter clue hint, and it runs after
		// ZhongChouListener has set that hint, so a response with no clues never shows it.
		if (boole) {
			mListClew.setVisibility(View.VISIBLE);
			mClewNotData.setVisibility(View.GONE);
		} else {
			mListClew.setVisibility(View.GONE);
			mClewNotData.setVisibility(View.VISIBLE);
			mTextClewNotShow.setVisibility(View.GONE);
		}
	}

	/**
	 * Reuses the clue row layout and holder for adopted suggestions, reading collecttitle and
	 * collectcontent instead and never showing the image area.
	 */
	private void setAdapterCollects(List<HashMap<String, Object>> List) {
		myAdapterCollects = new MyAdapter(context, List,
				R.layout.item_zhongchou_clew_layout, new String[] {}, new int[] {},
				new MyAdapter.OnItemRenderListener() {

					@Override
                    public void onItemRender(View convertView,
                            HashMap<String, Object> item, int position) {
						ViewClew viewClew = null;
						if (convertView.getTag() == null) {
							viewClew = new ViewClew();
							viewClew.clewName = (TextView) convertView
									.findViewById(R.id.item_text_clew_name);
							viewClew.clewAccept = (TextView) convertView
									.findViewById(R.id.item_text_clew_accept);
							viewClew.clewBoby = (TextView) convertView
									.findViewById(R.id.item_text_clew_boby);
							viewClew.showImage = convertView
									.findViewById(R.id.item_linear_clew_imag_show);
							viewClew.butShowImage = convertView
									.findViewById(R.id.item_linear_clew_not);
							viewClew.clewImage = (ImageView) convertView
									.findViewById(R.id.item_image_clew);
							convertView.setTag(viewClew);
						} else {
							viewClew = (ViewClew) convertView.getTag();
						}

                        String name = String.valueOf(item.get("collecttitle"));
                        String boby = String.valueOf(item.get("collectcontent"));
                        int isaccept = (Integer) item.get("isaccept");
                        if (!TextUtils.isEmpty(name)) {
                            viewClew.clewName.setText(name);
                        } else {
                            viewClew.clewName.setText("NULL");
                        }
                        if (!TextUtils.isEmpty(boby)) {
                            viewClew.clewBoby.setText(boby);
                        } else {
                            viewClew.clewBoby.setText("NULL");
                        }
                        if (isaccept == 1) {
                            viewClew.clewAccept.setText("已采纳");
                            viewClew.clewAccept.setTextColor(context
                                    .getResources().getColor(
                                            R.color.gray_color));
                            viewClew.clewAccept
                                    .setBackgroundResource(R.drawable.gray_round_shape);
                        } else {
                            viewClew.clewAccept.setText("征集中");
                            viewClew.clewAccept.setTextColor(context
                                    .getResources().getColor(
                                            R.color.orange_color));
                            viewClew.clewAccept
                                    .setBackgroundResource(R.drawable.gray_round_shape_where);
                        }
                        // Suggestions carry no image, so the image block is always hidden even in
                        // a row whose holder was made by the clue list.
                        viewClew.showImage.setVisibility(View.GONE);
					}
				});
		mListCollects.setAdapter(myAdapterCollects);
	}

	/**
	 * Toggles between the suggestions list and its empty placeholder; it leaves the clue hints
	 * alone.
	 */
	private void setShowCollectsList(boolean boole) {
		if (boole) {
			mListCollects.setVisibility(View.VISIBLE);
			mCollectsNotData.setVisibility(View.GONE);
		} else {
			mListCollects.setVisibility(View.GONE);
			mCollectsNotData.setVisibility(View.VISIBLE);
		}
	}

    /**
     * 动态列表适配器
     *
     * @param data
     */
    private void setAdapterLog(List<HashMap<String, Object>> data) {
        // Built once from initView over the shared logData list; each row is either a voice entry,
        // an image entry or text only.
        myAdapterLog = new MyAdapter(context, data,
                R.layout.item_zhongchou_log_layout, new String[] {}, new int[] {},
                new MyAdapter.OnItemRenderListener() {

                    @Override
                    public void onItemRender(final View convertView,
                            HashMap<String, Object> item, int position) {
                        final ViewLog viewLog;
                        // Same tag-cached holder pattern as the clue rows, with seven views looked
                        // up once per created row.
                        if (convertView.getTag() == null) {
                            viewLog = new ViewLog();
                            viewLog.imagUser = (RoundImageView) convertView
                                    .findViewById(R.id.item_image_zhongchou_user);
                            viewLog.logName = (TextView) convertView
                                    .findViewById(R.id.item_image_zhongchou_log_name);
                            viewLog.logDate = (TextView) convertView
                                    .findViewById(R.id.item_image_zhongchou_log_date);
                            viewLog.LogBoby = (TextView) convertView
                                    .findViewById(R.id.item_image_zhongchou_log_boby);
                            viewLog.LogVoice = (TextView) convertView
                                    .findViewById(R.id.item_log_text_voice_date);
                            viewLog.butVoice = convertView
                                    .findViewById(R.id.item_log_but_voice);
                            viewLog.imagGrid = (NoScrollGridView) convertView
                                    .findViewById(R.id.item_log_noScrollGridView);
                            convertView.setTag(viewLog);
                        } else {
                            viewLog = (ViewLog) convertView.getTag();
                        }

                        String name = String.valueOf(item.get("author"));
                        String userImag = String.valueOf(item
                                .get("authorheadimg"));
                        String boby = String.valueOf(item.get("text"));
                        // The comment date is passed through TimeUtils.friendlyFormat; the
                        // unknown-time fallback shows only if that returns an empty string.
                        String date = TimeUtils.friendlyFormat(String
                                .valueOf(item.get("commentdate")));
                        final String[] urlImag = (String[]) item
                                .get("images");
                        final String voice = String
                                .valueOf(item.get("voice"));
                        final String voicelength = String.valueOf(item
                                .get("voicelength"));
                        // isguest and mediatype must be Integers in the map; unboxing fails
                        // otherwise.
                        int isguest = (Integer) item.get("isguest");
                        int type = (Integer) item.get("mediatype");
                        // An empty author name becomes the guest label when isguest is positive,
                        // else the anonymous label.
                        if (!TextUtils.isEmpty(name)) {
                            viewLog.logName.setText(name);
                        } else {
                            if (isguest > 0) {
                                viewLog.logName.setText("游客");
                            } else {
                                viewLog.logName.setText("无名氏");
                            }
                        }
                        if (!TextUtils.isEmpty(date)) {
                            viewLog.logDate.setText(date);
                        } else {
                            viewLog.logDate.setText("未知时间");
                        }
                        if (!TextUtils.isEmpty(userImag)) {
                            setImageBitmap(userImag, viewLog.imagUser);
                        } else {
                            viewLog.imagUser.setImageResource(R.drawable.defaulthead);
                        }
                        if (TextUtils.isEmpty(boby)) {
                            viewLog.LogBoby.setVisibility(View.GONE);
                        } else {
                            viewLog.LogBoby.setVisibility(View.VISIBLE);
                            viewLog.LogBoby.setText(boby);
                        }
                        // A positive mediatype wins over images: the row shows the voice button
                        // with the length plus s (for example 12 becomes 12s), and tapping it
                        // plays the voice URL.
                        if (type > 0) {
                            viewLog.imagGrid.setVisibility(View.GONE);
                            viewLog.butVoice.setVisibility(View.VISIBLE);
                            viewLog.LogVoice.setText(voicelength + "s");
                            viewLog.butVoice.setOnClickListener(new OnVoiceClick(voice));
                        } else if (urlImag != null) {
                            viewLog.imagGrid.setVisibility(View.VISIBLE);
                            viewLog.butVoice.setVisibility(View.GONE);
                            if (!isWifiImage) {
                                CommentsLogAdapter logAdapter = new CommentsLogAdapter(context,
                                        urlImag, viewLog.imagGrid);
                                // The grid adapter type follows isWifiImage, and the adapter is
                                // kept in chece by list position, so re-rendering a row replaces
                                // the earlier entry for that position.
                                chece.put(position, logAdapter);
                            } else {
                                MyGridViewAdapter imagAdapter = new MyGridViewAdapter(
                                        context, urlImag, viewLog.imagGrid);
                                chece.put(position, imagAdapter);
                            }
                        } else {
                            viewLog.imagGrid.setVisibility(View.GONE);
                            viewLog.butVoice.setVisibility(View.GONE);
                        }
                    }
                });
        mListLog.setAdapter(myAdapterLog);
        mListLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only supporters can open the full discussion; non-supporters get a toast telling
                // them to become a supporter first.
                if (isSupporterNumber > 0) {
                    gotoComments();
                } else {
                    showCustomToast("成为该众筹支持者后可点击");
                }
            }
        });
    }

    /**
     * Opens InteractiveDiscActivity for the same abnormal id and stock number this fragment was
     * created with.
     */
    private void gotoComments() {
        Intent it = new Intent();
        it.putExtra("abnormalid", mAbnormalid);
        it.putExtra("stockno", mStockno);
        it.setClass(context, InteractiveDiscActivity.class);
        startActivity(it);
    }

    /**
     * Mirrors the last setHasLogData call; onPullUpToRefresh uses it to pick the non-supporter
     * toast text.
     */
    private boolean isLogData = false;

    // 无数据
    private void setHasLogData(boolean boole) {
        // True hides the empty placeholder for the log; false shows it without clearing logData.
        isLogData = boole;
        if (boole) {
            logNotData.setVisibility(View.GONE);
        } else {
            logNotData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从服务器获取观点，默认获取pageSize条数据
     */
    private void loadComments(int pageSize) {
        // A network type of 0 is treated as offline: a toast is shown and the pull indicator is
        // released so it does not stay spinning.
        if (Util.isNetType(context) == 0) {
            showCustomToast("当前网络不可用，请检查");
            scrollView.onRefreshComplete();
        } else {
            // After the first successful comment page sets isPostShow, later loads run without the
            // blocking dialog and rely on the pull indicator.
            if (!mLoadingDialog.isShowing() && !isPostShow) {
                showLoading();
            }

            List<AParameter> params = new ArrayList<>();
            params.add(new AParameter("stockno", mStockno));
            // mMinid is the page cursor: 0 asks for the first page, and later values come from the
            // previous response's nextpageid.
            params.add(new AParameter("pageid", mMinid + ""));
            params.add(new AParameter("pagesize", pageSize + ""));
            params.add(new AParameter("filterby", "0"));
            params.add(new AParameter("reasonid", "0"));
            StockRequest req = RequestUtil
					.createRequest(
							mContext,
							"/AbnormalStocks/ViewCommentsAboutOneAbnormalStock",
                            params, commnetListener(), error());
            RequestManager.addRequest(req, TAG);
        }
    }

    /**
     * @return 用户动态的监听方法
     */
    private Response.Listener<JSONObject> commnetListener() {
        // The cursor is captured when the request is built, so the response knows whether it
        // answered a first-page request even if mMinid has changed since.
        final int requestMinid = mMinid;
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                dismissLoading();
                CommentEntity entiry = new CommentEntity();
                entiry.setMap(true);
                scrollView.onRefreshComplete();
                try {
                    if (entiry.paser(json)) {
                        List<HashMap<String, Object>> list = entiry
                                .getMapComments();
                        setHasLogData(true);
                        // A first-page response replaces logData and scrolls to the top; any later
                        // page is appended below the existing rows.
                        if (requestMinid == 0) {
                            if (list.size() > 0) {
                                logData.clear();
                                logData.addAll(list);
                                myAdapterLog.notifyDataSetChanged();
                            } else {
                                // An empty first page keeps the old rows in logData but shows the
                                // empty placeholder.
                                setHasLogData(false);
                            }
                            scrollView.getRefreshableView()
                                    .smoothScrollTo(0, 0);
                        } else {
                            logData.addAll(list);
                            myAdapterLog.notifyDataSetChanged();
                        }
                        // The next cursor and the hasmore flag are stored for onPullUpToRefresh,
                        // which pages only while hasmore equals 1.
                        mMinid = entiry.getNextpageid();
                        mHasMore = entiry.getHasmore();
                        isPostShow = true;
                        // The automatic guide appears once, after a comment load, only if the
                        // preference is true and crowdfunding data is shown; clearing the
                        // preference first keeps later loads from showing it again.
                        if (PreferencesUtil.getBoolean(context,
                                LEAD_ZHONGCHOU_SHOW) && hasZhongChouData) {
                            PreferencesUtil.putBoolean(context,
                                    LEAD_ZHONGCHOU_SHOW, false);
                            getIsLead(comment, numbs);
                        }
                    } else {
                        // A failed parse shows the log placeholder only while on the first page; a
                        // failed later page leaves the existing rows as they are.
                        if ((mMinid == 0)) {
                            setHasLogData(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Shared error listener for both the crowdfunding and comment requests; it clears the loading
     * dialog and the pull indicator but shows no message.
     */
    @Override
    protected Response.ErrorListener error() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                scrollView.onRefreshComplete();
            }
        };
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // 下拉刷新
        postCemmnt(true);
        // Pull-down reloads the first comment page and the crowdfunding record together; the
        // record's success handler then requests the first comment page once more with the updated
        // supporter flag.
        loadZhongChou();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // 上拉加载
        if (isSupporterNumber > 0) {
            // Pull-up only fetches the next page when the user is a supporter and the previous
            // response reported hasmore as 1.
            if (mHasMore == 1) {
                postCemmnt(false);
            } else {
                // With nothing more to load, the toast and indicator release are posted 500 ms
                // later on a new main-thread Handler.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showCustomToast("暂无更多数据");
                        scrollView.onRefreshComplete();
                    }
                }, 500);
            }
        } else {
            // Non-supporters never page; the toast wording depends on whether the log had data at
            // the last load.
            if (isLogData) {
                showCustomToast("成为该众筹支持者后可查看更多数据");
            } else {
                showCustomToast("数据已刷新");
            }
            scrollView.onRefreshComplete();
        }
    }

    /**
     * 从服务器获取众筹数据
     * /abnormalstocks/crowdfunding
     */
    private void loadZhongChou() {
        // Uses the activity as the context for the network check; type 0 only shows a toast here
        // and does not release the pull indicator.
        if (Util.isNetType(getActivity()) == 0) {
            showCustomToast("当前网络不可用，请检查");
        } else {
            // Same dialog rule as loadComments: once isPostShow is true the crowdfunding reload
            // runs without the dialog.
            if (!mLoadingDialog.isShowing() && !isPostShow) {
                showLoading();
            }

            List<AParameter> params = new ArrayList<>();
            params.add(new AParameter("stockno", mStockno));

			StockRequest req = RequestUtil.createRequest(mContext,
					"/abnormalstocks/crowdfunding", params,
					ZhongChouListener(), error());
            RequestManager.addRequest(req, TAG);
        }

    }

    /**
     * /abnormalstocks/crowdfunding
     */
    private Response.Listener<JSONObject> ZhongChouListener() {
        // On success fills every header and list view from CrowdFundingEntity and then reloads
        // comments; on a status ending in 002 it switches to the no-crowdfunding view.
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                dismissLoading();
                CrowdFundingEntity entiry = new CrowdFundingEntity();
                scrollView.onRefreshComplete();
                try {
                    if (entiry.paser(json)) {
                        // Shows the data views and sets hasZhongChouData to true, which the guide dialog
                        // and MainClick depend on.
                        setShowZhongChou(true);

						// An empty avatar URL skips the loader call, so the image view keeps
						// whatever it showed before.
						if (!TextUtils.isEmpty(entiry.getImgurl())) {
							setImageBitmap(entiry.getImgurl(), imageUser);
						}
                        if (!TextUtils.isEmpty(entiry.getSponsor())) {
                            mName.setText(entiry.getSponsor());
						} else {
                            mName.setText("游客");
						}
                        if (!TextUtils.isEmpty(entiry.getDatetime())) {
                            mDate.setText(TimeUtils.dealTime3HHmm(entiry
                                    .getDatetime()));
						} else {
                            mDate.setText("------------");
						}
                        // Supporter count and remaining days are shown as plain numbers, the days
                        // with the 天 suffix, for example 5 becomes 5天.
                        mNumber.setText(String.valueOf(entiry.getPraisenum()));
                        mRemain.setText(String.valueOf(entiry
                                .getDateremaining() + "天"));
                        if (!TextUtils.isEmpty(entiry.getPrimaryresult())) {
							mTextPlan.setText(entiry.getPrimaryresult());
							mTextFull.setText(entiry.getPrimaryresult());
							mIcoShow.setVisibility(View.VISIBLE);
						} else {
							mTextPlan.setText("暂无初步推论");
                            mTextFull.setText("暂无初步推论");
							mIcoShow.setVisibility(View.INVISIBLE);
						}
                        // Shows public clues over total clues, for example publicnum 2 and cluenum
                        // 5 give 2/5.
                        mTextClewNumber.setText(new StringBuilder(String
                                .valueOf(entiry.getPublicnum()))
                                .append("/").append(entiry.getCluenum()).toString());
                        // The supporter flag must be set before postCemmnt below, since it decides
                        // that request's page size.
                        isSupporterNumber = entiry.getIssupporter();
                        if (isSupporterNumber == 0) {
                            mTextClewNotShow.setVisibility(View.VISIBLE);
                            notSupporterView.setVisibility(View.VISIBLE);
                        } else {
                            mTextClewNotShow.setVisibility(View.GONE);
                            notSupporterView.setVisibility(View.GONE);
                        }
                        // setCompoundDrawables uses the drawable's own bounds, so the VIP icon
                        // needs setBounds; passing null for a non-VIP creator removes an icon left
                        // by an earlier response.
                        Drawable drawable = null;
                        if (entiry.getIsVip() == 1) {
                            drawable = mContext.getResources().getDrawable(R.drawable.vip);
                            drawable.setBounds(0, 0,
                                    drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                        }
                        mName.setCompoundDrawables(null, null, drawable, null);
                        mName.setCompoundDrawablePadding(10);
                        // A null clue list shows the empty placeholder, while an empty but
                        // non-null list still shows the list with no rows.
                        if (entiry.getKeyclues() != null) {
                            setShowClewList(true);
                            setAdapterClew(entiry.getKeyclues());
                        } else {
                            setShowClewList(false);
                        }
                        if (entiry.getCollects() != null) {
                            setShowCollectsList(true);
                            setAdapterCollects(entiry.getCollects());
                        } else {
                            setShowCollectsList(false);
                        }
                        // Reloads the first comment page so its size matches the supporter status
                        // just received: mPageSize for supporters, 3 otherwise.
                        postCemmnt(true);
                    } else {
                        // Only a status ending in 002 switches to the no-crowdfunding view; other
                        // failures leave the previous views unchanged.
                        if (!TextUtils.isEmpty(entiry.getStatus())
                                && entiry.getStatus().endsWith("002")) {
                            setShowZhongChou(false);
                        }
                    }
                    // Runs after both success and failure, returning the scroll view to the top
                    // unless an exception was thrown above.
                    scrollView.getRefreshableView()
                            .smoothScrollTo(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Starts false, so MainClick and the automatic guide stay off until a crowdfunding response
     * has been shown.
     */
    private boolean hasZhongChouData = false;

    /**
     * hasZhongChouData always follows the argument, so a "002" response also turns the guide off.
     */
    private void setShowZhongChou(boolean boole) {
        // Exactly one of the data view and the no-data view is visible after each call.
        hasZhongChouData = boole;
        if (boole) {
            showZhongChou.setVisibility(View.VISIBLE);
            notZhongChou.setVisibility(View.GONE);
        } else {
            showZhongChou.setVisibility(View.GONE);
            notZhongChou.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set true after the first successful comment page and never reset here, so only the earliest
     * loads can show the loading dialog.
     */
    private boolean isPostShow = false;

    private void postCemmnt(boolean boole) {
        // true resets the cursor for a first-page load, false keeps mMinid to fetch the next page.
        if (boole) {
            mMinid = 0;
        }

        // Supporters get the inherited mPageSize per page; everyone else sees at most 3 comments.
        if (isSupporterNumber > 0) {
            loadComments(mPageSize);
        } else {
            loadComments(3);
        }
    }

    @Override
    public void gotoSendPointCommentPage() {
        super.gotoSendPointCommentPage();
        Intent intent = new Intent(context, SendCuldActivity.class);
        intent.putExtra("isSupporterNumber", isSupporterNumber);
        intent.putExtra("activity", 6);
        intent.putExtra("mStockNo", mStockno);
        intent.putExtra("mStockName", mStockName);
        // Passes the supporter flag, the stock number and name, and a fixed activity value 6;
        // request code 10089 ties the result back to onActivityResult.
        startActivityForResult(intent, 10089);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the send screen started with 10089 reloads the first comment page;
        // any other result is ignored.
        switch (resultCode) {
        case Activity.RESULT_OK:
            switch (requestCode) {
            case 10089:
                postCemmnt(true);
                break;
            }
            break;
        }
    }

    @Override
    protected void refreshFragmentData() {
        super.refreshFragmentData();

        // Each of the three base-class refresh hooks ends in the same first-page comment reload.
        postCemmnt(true);
    }

    @Override
    protected void refreshDataAfterSubmitComment() {
        super.refreshDataAfterSubmitComment();
        postCemmnt(true);
    }

    @Override
    protected void onRefreshDataAfterCommit() {
        super.onRefreshDataAfterCommit();
        postCemmnt(true);
    }

    /**
     * The keyboard is hidden from the send helper's input field before the fragment pauses.
     */
    @Override
    public void onPause() {
        // 隐藏软键盘
        hideKeyBoard(mSendHelper.mInputMsg);

        super.onPause();
    }

    /**
     * @return 发送评论成功/失败的监听方法
     */
    @Override
    public Response.Listener<JSONObject> sendCommentLisener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                dismissLoading();

                try {
                    // The status string is mapped through StatusJsonUtils and compared with 001; a
                    // JSON object without a status key throws and is only printed.
                    if (StatusJsonUtils.getStatusCode(json.getString("status"))
                            .equals("001")) {
                        // On success the input is cleared and the first comment page reloaded so
                        // the new comment appears at the top.
                        mSendHelper.clearInput();
                        postCemmnt(true);
                    } else {
                        showCustomToast(R.string.comment_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Row holder for the activity log, stored in each row's tag by setAdapterLog.
     */
    class ViewLog {
        private RoundImageView imagUser;
        private TextView logName;
        private TextView logDate;
        private TextView LogBoby;
        private TextView LogVoice;
        private View butVoice;
        private NoScrollGridView imagGrid;

    }

    /**
     * Row holder shared by the key-clue and suggestion lists, which use the same item layout.
     */
    class ViewClew {
        private TextView clewName;
        private TextView clewAccept;
        private TextView clewBoby;
        private View showImage;
        private View butShowImage;
        private ImageView clewImage;

    }

    /**
     * Reveals a clue image on demand: hides the tap target, shows the image view and starts
     * loading the URL.
     */
    private class ImageClick implements View.OnClickListener {
        private ImageView image;
        private String url;
        private View notShowLinear;
        private int position;
        private boolean isShow;

        public ImageClick(ImageView imageShow, String urls, View show,
                int posion) {
            notShowLinear = show;
            url = urls;
            position = posion;
            image = imageShow;
        }

        @Override
        public void onClick(View v) {
            // The flag makes only the first tap load the image; later taps on the same listener do
            // nothing.
            if (!isShow) {
                isShow = true;
                notShowLinear.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                setImageBitmap(url, image);
            }
        }

    }

    /**
     * Holds one voice URL per log row and hands it to VoicePlay.play when the voice button is
     * tapped.
     */
    public class OnVoiceClick implements View.OnClickListener {

        private String urlVoice;

        public OnVoiceClick(String url) {
            urlVoice = url;
        }

        @Override
        public void onClick(View v) {
            VoicePlay.play(urlVoice);

        }

    }

}
