/*
 * Shows the three clue sections of one stock (the code's own comments call them 背景, 动机 and 路径),
 * each in its own list, loaded from the stockclue endpoint for the stockno argument. onAttach
 * reads the arguments and the host type, initView wires views and adapters, requestData posts the
 * request, and the success listener refills the adapters, builds the explanation dialogs, updates
 * host badges and records which sections have items. Scroll callbacks use that record to show or
 * hide the top and bottom section headers. All three runnables share one handler: a 300 ms
 * debounced reload when the page becomes visible, a reset to the top after loading, and a
 * five-minute mark that makes onStart reload. The adapters call back here to collect, uncollect,
 * cite or comment on a clue, and a tap on an item opens a detail page whose result is handled in
 * onActivityResult.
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
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyleza.R;
import com.cyleza.adapter.StockClewAdapter;
import com.cyleza.data.StockClewData;
import com.cyleza.data.StockClewReasons;
import com.cyleza.http.AParameter;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.ui.ClewCommentActivity;
import com.cyleza.ui.EveryDayFragmentActivity;
import com.cyleza.ui.ExampleCreamWebActivity;
import com.cyleza.ui.InviteActivity;
import com.cyleza.utils.DensityUtil;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.MyScrollView;
import com.cyleza.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 股票线索
 */
public class ClewFragment extends BaseFragment implements View.OnClickListener,
        StockClewAdapter.StockClewInterface, PullToRefreshBase.OnRefreshListener2<ScrollView>,
        AdapterView.OnItemClickListener , MyScrollView.ScrollViewListener {

    /**
     * TAG is also the Volley request tag, so onStop can cancel every request this fragment queued
     * with one RequestManager.cancelAll call.
     */
    private final static String TAG = ClewFragment.class.getName();
    /**
     * Set only when the host is EveryDayFragmentActivity; the setShowUp and setAbnormalid calls go
     * through this reference.
     */
    private EveryDayFragmentActivity mActivity;
    /**
     * Set when the host is InviteActivity, which also switches activityType to 100.
     */
    private InviteActivity mActivityInvite;
    private String mStockno;
    private String mStockName;
    /**
     * Starts from the arguments and is replaced by the response's abnormalid when that value is
     * non-zero and the host is EveryDayFragmentActivity.
     */
    private int mAbnormalid;
    private HttpManagerTan httpManagerTan;
    private PullToRefreshScrollView scrollView;
    private Context mContext;
    /**
     * There is one adapter per section, and the suffix pairs it with the list, dialog and views of
     * the same suffix; section type 1, 2 or 3 in listenerItem selects One, Tow or Three.
     */
    private StockClewAdapter adapterOne, adapterTow, adapterThree;
    private NoScrollListView listOne, listTow, listThree;
    /**
     * Rebuilt from the text fields of each successful response, and set to null when that text is
     * empty, so the section button shows the 暂无内容 toast instead of a dialog.
     */
    private Dialog diaOne, diaTow, diaThree;
    /** 线索的内容 */
    private View oneView, towView, threeView;// 顶部
    /**
     * These headers are shown once the scroll offset passes the start of their section.
     */
    private View oneTopView, towTopView, threeTopView;
    /**
     * A bottom header is shown while its section still lies entirely below the visible area.
     */
    private View oneBottomView, towBottomView, threeBottomView;// 底部
    /**
     * Holds the content view of each non-empty section in the order One, Tow, Three and is rebuilt
     * on every load; setScrollClew picks its logic by the list's size.
     */
    private List<View> list; // 判断滑动距离线索位置的集合
    /** 数据为空的时正常模式显示，或是其他提示语句 */
    private View bobyDataView, notDataView;
    /** 是否有数据 */
    private boolean dataOne, dataTow, dataThree;
    /** 0-从EveryDayFragmentActivity打开 100-从InviteActivity打开 */
    private int activityType;
    /**
     * Kept from onItemClick so onActivityResult can return the title and id of the tapped clue.
     */
    private StockClewReasons itemClickData; // 保存点击了某条线索的数据

    /**
     * All three runnables are posted to this handler, which lets removeCallbacks cancel a pending
     * run before it is posted again.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() { // 滚回顶部
            // Posted one second after a successful load so the refilled lists are laid out first.
            // setScrollClew is called directly because scrollTo reports no scroll change when the
            // view is already at offset 0.
            scrollView.getRefreshableView().scrollTo(0, 0);
            setScrollClew(0);// 刷新顶部/底部标题的显示状态
        }
    };
    private boolean isShowView; // 视图是否已初始化
    /** 判定是否在当前页面 */
    private boolean isVisibleToUser;
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            // Runs only when the page is visible and initView has finished, so a visibility hint
            // that arrives before the views exist does nothing. The first load (adapter One still
            // empty) shows the loading dialog; later loads are silent.
            if (isVisibleToUser && isShowView) {
                // Clears the host's badge 2 each time this page comes into view.
                mActivity.setShowUp(2, false);
                if (adapterOne.getCount() == 0) {
                    requestData(true);
                } else {
                    requestData(false);
                }
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Removing the pending run before posting again keeps at most one run queued, so quick
        // paging back and forth triggers a single request 300 ms after the last change.
        handler.removeCallbacks(runnable2);
        handler.postDelayed(runnable2, 300);
    }

    /**
     * Set to true by runnable3 and cleared by onStart, which then reloads.
     */
    private boolean isRef = false;// 回到前台时是否需要重新刷新数据
    private Runnable runnable3 = new Runnable() {
        @Override
        public void run() {
            if (isVisibleToUser) {
                // The reload is marked only if this page was the visible one when the five-minute
                // delay ran out.
                isRef = true;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments must hold stockno, stockname and abnormalid; getInt gives 0 when
        // abnormalid is absent.
        mStockno = getArguments().getString("stockno");
        mStockName = getArguments().getString("stockname");
        mAbnormalid = getArguments().getInt("abnormalid");
        mContext = activity;
        // activityType keeps its default of 0 for any host other than InviteActivity.
        if (activity instanceof EveryDayFragmentActivity) {
            mActivity = (EveryDayFragmentActivity) activity;
        }
        if (activity instanceof InviteActivity) {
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
        return inflater.inflate(R.layout.fragment_clew_layout, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Only the InviteActivity host loads here; under the other host the first load waits for
        // runnable2, which setUserVisibleHint triggers.
        if (activityType > 0) {
            requestData(true);
        }
    }

    private void initView() {
        httpManagerTan = HttpManagerTan.getHttpManagerTan();
        scrollView = (PullToRefreshScrollView) getView().findViewById(R.id.sv_clew_data);
        scrollView.setOnRefreshListener(this);
        // 监听滑动以切换线索标题
        ((MyScrollView)scrollView.getRefreshableView()).setScrollViewListener(this);
        oneView = getView().findViewById(R.id.tv_clew_not_background_data);
        towView = getView().findViewById(R.id.tv_clew_not_motivation_data);
        threeView = getView().findViewById(R.id.tv_clew_not_path_data);
        oneTopView = getView().findViewById(R.id.top_view_one);
        towTopView = getView().findViewById(R.id.top_view_tow);
        threeTopView = getView().findViewById(R.id.top_view_three);
        oneBottomView = getView().findViewById(R.id.bottom_view_one);
        towBottomView = getView().findViewById(R.id.bottom_view_tow);
        threeBottomView = getView().findViewById(R.id.bottom_view_three);
        // The list stays empty until the first successful load, so setScrollClew returns early
        // before then.
        list = new ArrayList<View>();
        
        bobyDataView = getView().findViewById(R.id.clew_boby_data_view);
        notDataView = getView().findViewById(R.id.tv_clew_not_data);
        listOne = (NoScrollListView) getView().findViewById(R.id.lv_content_background);
        listTow = (NoScrollListView) getView().findViewById(R.id.lv_content_motivation);
        listThree = (NoScrollListView) getView().findViewById(R.id.lv_content_path);
        // Each adapter receives the host type and calls back into this fragment through
        // StockClewInterface.
        adapterOne = new StockClewAdapter(mContext, activityType, this);
        adapterTow = new StockClewAdapter(mContext, activityType, this);
        adapterThree = new StockClewAdapter(mContext, activityType, this);
        listOne.setAdapter(adapterOne);
        listTow.setAdapter(adapterTow);
        listThree.setAdapter(adapterThree);
        listOne.setOnItemClickListener(this);
        listTow.setOnItemClickListener(this);
        listThree.setOnItemClickListener(this);
        getView().findViewById(R.id.but_image_background).setOnClickListener(this);
        getView().findViewById(R.id.but_image_motivation).setOnClickListener(this);
        getView().findViewById(R.id.but_image_path).setOnClickListener(this);
        // 视图初始化完成
        isShowView = true;
    }

    @Override
    public void onStart() {
        // Coming back within five minutes removes the pending stale mark, so no reload happens.
        super.onStart();
        // 处理不是在当前页面的数据状况
        handler.removeCallbacks(runnable3);
        if (isRef) {
            isRef = false;
            // A reload after a long stop shows the loading dialog.
            requestData(true);
        }
    }

    @Override
    public void onStop() {
        // Cancels any pending visible-reload and every request tagged with TAG, so Volley delivers
        // no response while the fragment is stopped.
        handler.removeCallbacks(runnable2);
        RequestManager.cancelAll(TAG);
        // 5分钟后标记为需要刷新
        handler.postDelayed(runnable3, 1000 * 60 * 5);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Removes the stale-mark timer so it does not outlive the view.
        handler.removeCallbacks(runnable3);
        super.onDestroyView();
    }

    private void requestData(boolean isShow) {
        // A network type of 0 is treated as offline: a toast is shown and no request is sent.
        if (Util.isNetType(mContext) == 0) {
            showCustomToast("当前网络不可用，请检查");
        } else {
            // isShow chooses a visible load; checking isShowing avoids opening a second dialog.
            if (!mLoadingDialog.isShowing() && isShow) {
                showLoading();
            }
            List<AParameter> parameters = new ArrayList<AParameter>();
            parameters.add(new AParameter("stockno", mStockno));
            // Only stockno is sent; a response goes to listener and a failure to the handler from
            // error().
            StockRequest req = RequestUtil.createRequest(mContext, "/AbnormalStocks/stockclue", parameters, listener, error());
            RequestManager.addRequest(req, TAG);
        }
    }

    private Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json) {
            if (mLoadingDialog.isShowing()) {
                dismissLoading();
            }
            StockClewData clewData = new StockClewData(json);
            // On success the body is made visible, dialogs and badges are rebuilt, the adapters
            // are refilled, section visibility is recomputed and a scroll to the top is scheduled.
            if (clewData.isSucc()) {
                setHasData(true);
                try {
                    // getString throws JSONException when a key is missing, which skips the
                    // dialog, abnormalid and isupdate handling; the adapter refill after the catch
                    // still runs.
                    String txtOne = json.getString("bgeplain");
                    String txtTow = json.getString("mteplain");
                    String txtThree = json.getString("patheplain");
                    if (!TextUtils.isEmpty(txtOne)) {
                        diaOne = showWarmingDialog(txtOne, "确定", ClewFragment.this, false);
                    } else {
                        diaOne = null;
                    }
                    if (!TextUtils.isEmpty(txtTow)) {
                        diaTow = showWarmingDialog(txtTow, "确定", ClewFragment.this, false);
                    } else {
                        diaTow = null;
                    }
                    if (!TextUtils.isEmpty(txtThree)) {
                        diaThree = showWarmingDialog(txtThree, "确定", ClewFragment.this, false);
                    } else {
                        diaThree = null;
                    }
                    // isupdate: 逗号分隔，各项是否有更新
                    String isupdate = json.getString("isupdate");
                    // 共同点的id
                    int abnormalid = json.getInt("abnormalid");
                    // Only the EveryDayFragmentActivity host (activityType 0) takes over the
                    // server's abnormalid.
                    if (abnormalid != 0 && activityType == 0) {
                        mActivity.setAbnormalid(abnormalid);
                        mAbnormalid = abnormalid;
                    }
                    if (!TextUtils.isEmpty(isupdate) && activityType == 0) {
                        // isupdate needs at least three comma-separated integers, and the second
                        // is not read. For example, "1,0,1" gives clew=1 and diayan=1, so badges 1
                        // and 3 turn on and badge 2 stays off.
                        String[] split = isupdate.split(",");
                        int clew = Integer.valueOf(split[0]);
                        int diayan = Integer.valueOf(split[2]);
                        // All three badges are cleared first so that a field of 0 turns its badge
                        // off; badge 2 is never turned on here.
                        mActivity.setShowUp(1, false);
                        mActivity.setShowUp(2, false);
                        mActivity.setShowUp(3, false);
                        if (clew == 1) {
                            mActivity.setShowUp(1, true);
                        }
                        if (diayan == 1) {
                            mActivity.setShowUp(3, true);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null section leaves that adapter's previous items in place.
                if (clewData.getBackground() != null) {
                    adapterOne.setRest(clewData.getBackground());
                }
                if (clewData.getMotivation() != null) {
                    adapterTow.setRest(clewData.getMotivation());
                }
                if (clewData.getPath() != null) {
                    adapterThree.setRest(clewData.getPath());
                }
                // Must run after the adapters are refilled, because it reads their counts.
                setNotDataSingle();
                // This post is what makes the runnable scroll back to the top and reset the
                // headers.
                handler.postDelayed(runnable, 1000);
            } else {
                // A status ending in 002 switches to the empty layout; any other failure status
                // only shows a toast and leaves the current content.
                if (null != clewData && clewData.getStatus().endsWith("002")) {
                    setHasData(false);
                } else {
                    showCustomToast("服务异常");
                }
            }
        }
    };

    protected Response.ErrorListener error() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This handler is shared by the clue request and the collect request, and it
                // dismisses the loading dialog without checking whether it is showing.
                dismissLoading();
                scrollView.onRefreshComplete();
            }
        };
    }

    /**
     * 所有请求使用一样的布局
     * 
     * @param hasData
     *            true 有数据，false 没有数据
     */
    private void setHasData(boolean hasData) {
        // The empty layout is shown when hasData is false and also when the fragment has no view.
        if (hasData && getView() != null) {
            bobyDataView.setVisibility(View.VISIBLE);
            notDataView.setVisibility(View.GONE);
        } else {
            bobyDataView.setVisibility(View.GONE);
            notDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 区分单个数据为空
     */
    private void setNotDataSingle() {
        // Cleared on each call so anchors from an earlier load do not remain; setScrollClew reads
        // list.get(1), which relies on this fixed order.
        list.clear();
        // When all three sections are empty, the empty layout replaces the body even though
        // setHasData(true) ran just before.
        if (adapterOne.getCount() == 0 && adapterTow.getCount() == 0 && adapterThree.getCount() == 0) {
            bobyDataView.setVisibility(View.GONE);
            notDataView.setVisibility(View.VISIBLE);
        } else {
            if (adapterOne.getCount() == 0) {
                listOne.setVisibility(View.GONE);
                dataOne = false;
            } else {
                listOne.setVisibility(View.VISIBLE);
                dataOne = true;
                list.add(oneView);
            }
            if (adapterTow.getCount() == 0) {
                listTow.setVisibility(View.GONE);
                dataTow = false;
            } else {
                listTow.setVisibility(View.VISIBLE);
                dataTow = true;
                list.add(towView);
            }
            if (adapterThree.getCount() == 0) {
                listThree.setVisibility(View.GONE);
                dataThree = false;
            } else {
                listThree.setVisibility(View.VISIBLE);
                dataThree = true;
                list.add(threeView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three section buttons open the prepared dialogs. btn_ok_dialog reaches this method
        // because the fragment is passed as the listener to showWarmingDialog.
        switch (v.getId()) {
        case R.id.but_image_background:
            if (diaOne != null) {
                diaOne.show();
            } else {
                showCustomToast("暂无内容");
            }
            break;
        case R.id.but_image_motivation:
            if (diaTow != null) {
                diaTow.show();
            } else {
                showCustomToast("暂无内容");
            }
            break;
        case R.id.but_image_path:
            if (diaThree != null) {
                diaThree.show();
            } else {
                showCustomToast("暂无内容");
            }
            break;
        case R.id.btn_ok_dialog:
            // The confirm click cannot tell which dialog it came from, so every non-null dialog is
            // dismissed.
            if (diaOne != null)
                diaOne.dismiss();
            if (diaTow != null)
                diaTow.dismiss();
            if (diaThree != null)
                diaThree.dismiss();
            break;
        default:
            break;
        }
    }

    // 收藏
    private Response.Listener<JSONObject> listenerItem(final int position,
            final int type, final int typeAks) {
        // position and type identify the item (type 1, 2 or 3 selects the adapter); typeAks 1
        // means a collect and any other value an uncollect.
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                if (mLoadingDialog.isShowing()) {
                    dismissLoading();
                }
                try {
                    String status = json.getString("status");
                    // Success is a status ending in 001. The item's hascollect flag is then
                    // changed in place and the list redrawn, with no reload.
                    if (!TextUtils.isEmpty(status) && status.endsWith("001")) {
                        if (typeAks == 1) {
                            showCustomToast("收藏成功");
                            switch (type) {
                            case 1:
                                adapterOne.getItem(position).setHascollect(1);
                                adapterOne.notifyDataSetChanged();
                                break;
                            case 2:
                                adapterTow.getItem(position).setHascollect(1);
                                adapterTow.notifyDataSetChanged();
                                break;
                            case 3:
                                adapterThree.getItem(position).setHascollect(1);
                                adapterThree.notifyDataSetChanged();
                                break;
                            default:
                                break;
                            }
                        } else {
                            showCustomToast("取消收藏");
                            switch (type) {
                            case 1:
                                adapterOne.getItem(position).setHascollect(0);
                                adapterOne.notifyDataSetChanged();
                                break;
                            case 2:
                                adapterTow.getItem(position).setHascollect(0);
                                adapterTow.notifyDataSetChanged();
                                break;
                            case 3:
                                adapterThree.getItem(position).setHascollect(0);
                                adapterThree.notifyDataSetChanged();
                                break;
                            default:
                                break;
                            }
                        }
                    } else {
                        showCustomToast("收藏失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onClickClewComment(StockClewReasons clewReasons) {
        // 所有评论入口
        Intent intent = new Intent(mContext, ClewCommentActivity.class);
        intent.putExtra("dataclew", clewReasons);
        intent.putExtra("stockname", mStockName);
        intent.putExtra("stockno", mStockno);
        startActivity(intent);
    }

    @Override
    public void onClickClew(StockClewReasons clewReasons, int position, int type) {
        // 收藏
        StringBuffer collectstype = new StringBuffer();
        StringBuffer collectsvalue = new StringBuffer();
        // getCollectsType turns the clue's section type into the collect type the request expects.
        collectstype.append(getCollectsType(clewReasons.getType()));
        collectsvalue.append(clewReasons.getId());
        // This toggles: an item with hascollect 1 is sent with 2 to uncollect it, and any other
        // item with 1 to collect it.
        if (clewReasons.getHascollect() == 1) {
            postShon(2, collectstype, collectsvalue, position, type);
        } else {
            postShon(1, collectstype, collectsvalue, position, type);
        }
    }

    private void postShon(int type, StringBuffer collectstype,
            StringBuffer collectsvalue, int position, int types) {
        // Note the argument order: postShon's type becomes listenerItem's typeAks, and types
        // becomes the section selector. A false return is treated as no network: a toast is shown
        // and no loading dialog opens.
        if (httpManagerTan.postCollectstudy(mContext, listenerItem(position,
                types, type), error(), collectstype, collectsvalue, type)) {
            if (!mLoadingDialog.isShowing()) {
                showLoading();
            }
        } else {
            showCustomToast("无网络");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // onRefreshComplete is called right after the request is queued, so the pull indicator
        // closes before the response arrives.
        requestData(true);
        scrollView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        
    }

    /** 
     * parent: 被点击的列表
     * view: Item视图对象
     * position:item的数据下标
     * id:item的行 id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, 
            View view, int position, long id) {
        // All three lists are NoScrollListViews backed by StockClewAdapter, so the tapped list
        // gives the right item for this position.
        NoScrollListView listView = (NoScrollListView) parent;
        StockClewAdapter adapter = (StockClewAdapter) listView.getAdapter();
        itemClickData = adapter.getItem(position);
        Intent intent = new Intent(mContext, ExampleCreamWebActivity.class);
        intent.putExtra("title", "线索详情");
        intent.putExtra("id", 0);
        intent.putExtra("heart", itemClickData.getHascollect()); // 0-没有收藏 ； 1-收藏
        intent.putExtra("stockNo", mStockno);
        // Sends 101 to the detail page under the InviteActivity host and 102 otherwise.
        if (activityType > 0) {
            intent.putExtra("clew", 101);
        } else {
            intent.putExtra("clew", 102);
        }
        intent.putExtra("collectstype", getCollectsType(itemClickData.getType()));
        intent.putExtra("collectsvalue", itemClickData.getId());
        intent.putExtra("clewtitle", itemClickData.getTitle());
        // The request code 18260 is matched in onActivityResult.
        this.startActivityForResult(intent, 18260);
    }

    /** return 转成共同点 */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The InviteActivity host returns the tapped clue to its caller;
        // the other host reloads quietly, so collect changes made in the detail page show up here.
        if (requestCode == 18260 && resultCode == Activity.RESULT_OK) {
            // This mirrors onClickCite, using the clue saved by onItemClick.
            if (activityType > 0) {
                Intent intent = new Intent();
                intent.putExtra("clewtitle", itemClickData.getTitle());
                intent.putExtra("clewid", itemClickData.getId());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                // The reload is silent because no loading dialog is requested.
                requestData(false);
            }
        }
    }

    private int getCollectsType(int clewType) {
        // Maps section 1 to 3, 2 to 4 and 3 to 5, and any other type to 0; for example, a 动机 clue
        // (type 2) is collected with type 4.
        int i = 0;
        switch (clewType) {
        case 1: // 背景
            i = 3;
            break;
        case 2: // 动机
            i = 4;
            break;
        case 3: // 路径
            i = 5;
            break;
        default:
            break;
        }
        return i;
    }

    /**
     * 引用该线索，返回给上一页面
     */
    @Override
    public void onClickCite(StockClewReasons clewReasons) {
        // Returns the cited clue's title and id to the host's caller and closes the host.
        Intent data = new Intent();
        data.putExtra("clewtitle", clewReasons.getTitle());
        data.putExtra("clewid", clewReasons.getId());
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX,
            int oldY) {
        // y is the vertical scroll offset of the inner scroll view.
        setScrollClew(y);
    }

    /**
     * 根据滑动距离切换线索标题
     * @param y 滑动距离
     */
    private void setScrollClew(int y) {
        // An empty list means no section has loaded yet, so no header changes.
        if (list.size() == 0 || list == null)
            return;
        if (list.size() == 1) {
            // With a single non-empty section, all three top headers switch together on that
            // section's top, and the bottom headers are left unchanged.
            if (y > list.get(0).getTop()) {
                oneTopView.setVisibility(View.VISIBLE);
                towTopView.setVisibility(View.VISIBLE);
                threeTopView.setVisibility(View.VISIBLE);
            } else {
                oneTopView.setVisibility(View.GONE);
                towTopView.setVisibility(View.GONE);
                threeTopView.setVisibility(View.GONE);
            }
        } else {
            // ht is the visible height, used to tell whether a section's top is still below the
            // visible area.
            final int ht = scrollView.getRefreshableView().getHeight(); // 滚动区域可见高度
            // 背景
            if (y > oneView.getTop()) {
                oneTopView.setVisibility(View.VISIBLE);
                oneBottomView.setVisibility(View.GONE);
            } else if (y > oneView.getTop() - ht ) {
                oneTopView.setVisibility(View.GONE);
                oneBottomView.setVisibility(View.GONE);
            } else {
                oneTopView.setVisibility(View.GONE);
                oneBottomView.setVisibility(View.VISIBLE);
            }
            // 动机
            if (y > towView.getTop() - DensityUtil.dip2px(mContext, 23)) {
                towTopView.setVisibility(View.VISIBLE);
                towBottomView.setVisibility(View.GONE);
            } else if (y > towView.getTop() - ht) {
                towTopView.setVisibility(View.GONE);
                towBottomView.setVisibility(View.GONE);
            } else {
                towTopView.setVisibility(View.GONE);
                towBottomView.setVisibility(View.VISIBLE);
            }
            // 路径
            if (y > threeView.getTop() - DensityUtil.dip2px(mContext, 46)) {
                threeTopView.setVisibility(View.VISIBLE);
                threeBottomView.setVisibility(View.GONE);
            } else if (y > threeView.getTop() - ht) {
                threeTopView.setVisibility(View.GONE);
                threeBottomView.setVisibility(View.GONE);
            } else {
                threeTopView.setVisibility(View.GONE);
                threeBottomView.setVisibility(View.VISIBLE);
            }
            // Debug logs of the offset and of the second anchor's top minus the visible height.
            LogUtils.d(TAG, "滑动距离:"+y);
            LogUtils.d(TAG, "第一距离:"+(list.get(1).getTop() - ht));
        }
    }
}
