/*
 * Runs a stock search screen. The user types on a custom keyboard, picks a result, and the
 * activity asks the server for that stock's abnormal-points id, then opens
 * EveryDayFragmentActivity with it. Picked stocks are pushed to the front of searchLog, and up to
 * eight distinct codes are saved to preferences as a comma-joined string. On each onStart the
 * saved string is posted through HttpManagerTan, and the reply fills a list below the search box
 * in two labelled groups. Typing swaps that list out for the search results. mStockNo and
 * mStockName carry the picked stock from the click handlers to the request and its response
 * listener.
 */
package com.cyleza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.AutoAdapter;
import com.cyleza.adapter.HotStockAdapter;
import com.cyleza.adapter.SearchAbnormalAdapter;
import com.cyleza.entity.SelfStocks;
import com.cyleza.entity.StockInfo;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.kayboard.MyKeyboardUtli;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.cyleza.utils.ViewHolderUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSearchAbnormalActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = NewSearchAbnormalActivity.class.getSimpleName();


    private LinearLayout mLayoutHot;

    private MyKeyboardUtli keyboardUtli;

    private ListView mLvSearch;

    private AutoCompleteTextView mAutoCompleteTextView;

    /**
     * Backs the search adapter, which both the results ListView and the AutoCompleteTextView
     * share.
     */
    private List<StockInfo> mSearchResult = new ArrayList<StockInfo>();
    private SearchAbnormalAdapter mSearchaAapter;

    private HotStockAdapter mHotStockAdapter;

    private ListView mListView;
    /**
     * Rows of the list below the search box. lisener clears and refills it from the server reply.
     */
    private List<SelfStocks> mStockList = new ArrayList<SelfStocks>();
    private AttendedStockListAdapter mAttendedAdapter;
    /**
     * Set by onItemClick or Clickclick before gotoIntent runs. Both findAbnormalIdByStockNo and
     * responseListener read them later.
     */
    private String mStockNo;
    private String mStockName;

    private HttpManagerTan managerTan;

    private static final String SEARCH_LOG = "search_log";

    /**
     * Newest entry first, because gotoIntent uses addFirst. Duplicates may sit in the list and are
     * filtered only when saving.
     */
    private LinkedList<SelfStocks> searchLog;

    /**
     * The comma-joined code string. It is loaded from preferences once in initView and not
     * refreshed by saveLogSearch, so every onStart posts the value read at creation.
     */
    private String search = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search_abnormal);
        initView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A network type of 0 counts as no connection, and the search post is skipped.
        if (Util.isNetType(this) == 0) {
            showCustomToast("当前网络不可用，请检查");

        } else {
            postSearchStock(search);
        }

    }

    @Override
    protected void onStop() {
        managerTan.endRequest(TAG);
        super.onStop();
    }

    /**
     * Splits the stored string into entries that carry only the stock code. For example, "A,B"
     * gives two entries. An empty or missing value leaves the log empty and search as "".
     */
    private void getLogSearch() {
        search = PreferencesUtil.getString(this, SEARCH_LOG);
        if (!TextUtils.isEmpty(search)) {
            searchLog.clear();
            String[] logs = search.split(",");
            for (int i = 0; i < logs.length; i++) {
                SelfStocks selfstocks = new SelfStocks();
                selfstocks.setStockno(logs[i]);
                searchLog.add(selfstocks);
            }
        } else {
            search = "";
        }

    }

    /**
     * Serialises the log on a background thread. Each code already contained in the string is
     * skipped and len grows by one, so the result holds up to eight codes. For example, [A,B,A,C]
     * becomes "A,B,C".
     */
    private void saveLogSearch() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String sevaLog = "";
                int len = 8;
                for (int i = 0; i < searchLog.size(); i++) {
                    if (i < len) {
                        String code = searchLog.get(i).getStockno();
                        if (i == 0) {
                            sevaLog = code;
                        } else {
                            if (!sevaLog.contains(code)) {
                                sevaLog = sevaLog + "," + code;
                            } else {
                                len++;
                            }
                        }
                    }

                }
                PreferencesUtil.putString(NewSearchAbnormalActivity.this,
                        SEARCH_LOG, sevaLog);
            }
        }).start();
    }

    private void initView() {
        managerTan = HttpManagerTan.getHttpManagerTan();

        searchLog = new LinkedList<SelfStocks>();
        // The list must exist first, because getLogSearch clears it and adds to it.
        getLogSearch();

        mListView = (ListView) findViewById(R.id.selfstock_listView);
        mAttendedAdapter = new AttendedStockListAdapter(this, mStockList, R.layout.item_search_not_stock_layout);

        mListView.setAdapter(mAttendedAdapter);

        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);


        mLayoutHot = (LinearLayout) findViewById(R.id.layout_hot);


        mLvSearch = (ListView) findViewById(R.id.listView);
        mSearchaAapter = new SearchAbnormalAdapter(this, R.layout.search_list_item, mSearchResult);
        mLvSearch.setAdapter(mSearchaAapter);

        mLvSearch.setOnItemClickListener(this);

        mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.searchEdit);
        //让AutoCompleteTextView在默认情况下不获取焦点
        mAutoCompleteTextView.setFocusable(false);
        mAutoCompleteTextView.requestFocusFromTouch(); //用户可点击的情况下获取焦点
        // Two characters are needed before filtering starts.
        mAutoCompleteTextView.setThreshold(2);
        mAutoCompleteTextView.setAdapter(mSearchaAapter);

        // Binds the custom keyboard to the search box, using the keyboard view in this layout.
        keyboardUtli = new MyKeyboardUtli(this, mAutoCompleteTextView, R.id.chart_keyboard_view);


        //获取焦点
        mAutoCompleteTextView.setFocusable(true);
        mAutoCompleteTextView.setFocusableInTouchMode(true);
        mAutoCompleteTextView.requestFocus();
        //显示输入法
        keyboardUtli.editTextShowKeyboard();
        //隐藏 输入法
        keyboardUtli.ListviewHideKeyboard(mLvSearch);
        keyboardUtli.ListviewHideKeyboard(mListView);
        //隐藏默认下拉框
        mAutoCompleteTextView.setDropDownHeight(0);

        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                if (!TextUtils.isEmpty(content)) {
                    mLayoutHot.setVisibility(View.GONE);
                    mLvSearch.setVisibility(View.VISIBLE);
                } else {
                    mLayoutHot.setVisibility(View.VISIBLE);
                    mLvSearch.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;

            case R.id.delete:
                // Clearing the text fires afterTextChanged, which switches the view back to the
                // hot layout.
                mAutoCompleteTextView.setText("");
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Reads the stock from the shared search adapter at the clicked position.
        mStockNo = mSearchaAapter.getItem(position).getStockno();
        mStockName = mSearchaAapter.getItem(position).getStockname();
        SelfStocks stock = new SelfStocks();
        stock.setStockno(mStockNo);
        stock.setStockname(mStockName);
        gotoIntent(stock);

    }

    private void gotoIntent(final SelfStocks entity) {
        if (Util.isNetType(this) == 0) {
            showCustomToast("当前网络不可用，请检查");

        } else {
            // The entry is pushed to the front and saved before the request, and only when a
            // network is present.
            searchLog.addFirst(entity);
            saveLogSearch();
            showLoading();
            // Uses the mStockNo field, so callers must set it before reaching this point.
            findAbnormalIdByStockNo();
        }
    }

    private void findAbnormalIdByStockNo() {
        List<AParameter> parameters = new ArrayList<AParameter>();
        parameters.add(new AParameter("stockno", mStockNo));
        // findFinish dismisses the loading dialog when the request ends. The error listener also
        // dismisses it.
        StockRequest req = RequestUtil.createRequest(this, "/AbnormalStocks/StockAbnormalPointsID", parameters,
                responseListener(), errorListener(), findFinish());

        executeRequest(req);
    }


    /**
     * Dismisses loading only when RequestManager reports a cancelled request for this activity.
     */
    private Response.FinishListener finishListener() {
        return new Response.FinishListener() {
            @Override
            public void onFinish() {
                boolean isCansu = RequestManager.checkIsCanceledByTag(NewSearchAbnormalActivity.this);
                if (isCansu) {
                    dimissLoading();
                }
            }
        };
    }


    @Override
    protected Response.Listener responseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {

                try {
                    String msg = jsonobject.getString("status");

                    // Only a status ending in "001" opens the detail screen. Any other status is
                    // ignored here.
                    if (msg.endsWith("001")) {
                        int abnormalid = jsonobject.getInt("abnormalid");

                        // Passes the id from the reply, together with the stock fields set before
                        // the request.
                        Intent intent = new Intent(NewSearchAbnormalActivity.this, EveryDayFragmentActivity.class);
                        intent.putExtra("abnormalid", abnormalid);
                        intent.putExtra("stockno", mStockNo);
                        intent.putExtra("stockname", mStockName);
                        startActivity(intent);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back first hides the custom keyboard, and only then leaves the screen.
        if (keyboardUtli.isShowing()) {
            keyboardUtli.hide();
        } else {
            super.onBackPressed();
        }
    }


    private void postSearchStock(String stocknos) {

        // A false return means the post was not sent: a toast appears and no loading dialog is
        // shown. The callbacks dismiss loading only if it is showing.
        boolean isSign = managerTan.postSearchStock(this, stocknos, new
                ApiResponseInterface() {

                    @Override
                    public void onResponse(JSONObject json) {

                        if (mLoadingDialog.isShowing()) {
                            dimissLoading();
                        }

                        lisener(json);
                    }

                    @Override
                    public void onError(Request json) {

                        if (mLoadingDialog.isShowing()) {
                            dimissLoading();
                        }
                    }
                });

        if (!isSign) {
            showCustomToast(R.string.NET_NOT_TEXT);
        } else {
            showLoading();
        }
    }

    /**
     * 解析股票列表并刷新
     */
    private void lisener(JSONObject json) {

        try {
            String msg = json.getString("status");
            // On "001" the list is replaced by the reply. On "002" it is left unchanged with no
            // message, and any other status shows a toast. Both arrays must be present, because
            // getJSONArray throws when a key is missing.
            if (msg.endsWith("001")) {
                mStockList.clear();
                JSONArray stocks = json.getJSONArray("stocks");
                JSONArray fivestock = json.getJSONArray("fivestock");
                if (null != stocks && stocks.length() > 0) {
                    for (int i = 0; i < stocks.length(); i++) {
                        SelfStocks dto = new SelfStocks();
                        JSONObject obj = stocks.getJSONObject(i);
                        dto.setStockno(obj.getString("stockno"));
                        dto.setStockname(obj.getString("stockname"));
                        dto.setPriceratio(obj.getDouble("priceratio"));
                        // The abnormal flag serves as the group marker: 0 marks entries from
                        // "stocks" and 1 marks entries from "fivestock".
                        dto.setIsabnormal(0);
                        mStockList.add(dto);
                    }
                }

                if (null != fivestock && fivestock.length() > 0) {
                    for (int i = 0; i < fivestock.length(); i++) {
                        SelfStocks dto = new SelfStocks();
                        JSONObject obj = fivestock.getJSONObject(i);
                        dto.setStockno(obj.getString("stockno"));
                        dto.setStockname(obj.getString("stockname"));
                        dto.setPriceratio(obj.getDouble("priceratio"));
                        dto.setIsabnormal(1);
                        mStockList.add(dto);
                    }
                }

                // The adapter is notified only once both arrays have parsed. A JSON error leaves
                // the list changed but not redrawn.
                mAttendedAdapter.notifyDataSetChanged();
            } else if (!msg.endsWith("002")) {
                showCustomToast("请求失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders rows of mStockList with a group label above the first row of each group.
     */
    private class AttendedStockListAdapter extends AutoAdapter {

        public AttendedStockListAdapter(Context context, List<SelfStocks> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void getActualView(int position, View v, ViewHolderUtil.ViewHolder vh) {
            SelfStocks entity = null;
            if (getList() != null && getList().size() > 0) {
                entity = (SelfStocks) getList().get(position);
            }
            if (entity != null) {

                // Each row click goes through Clickclick, which starts the same lookup used for
                // search results.
                v.setOnClickListener(new Clickclick(entity));

                Util.setButSelect(context, vh.getView(R.id.item_search_stock_but));
                vh.getTextView(R.id.item_search_stock_name).setText(entity.getStockname());

                vh.getTextView(R.id.item_search_stock_priceratio).setText(
                        Util.dealPercentWithoutFont(entity.getPriceratio()));

                // A positive ratio is shown red, and zero or negative green.
                if (entity.getPriceratio() > 0) {
                    vh.getTextView(R.id.item_search_stock_priceratio).setTextColor(getResources().getColor(R.color.red_color));
                } else {
                    vh.getTextView(R.id.item_search_stock_priceratio).setTextColor(getResources().getColor(R.color.green_color));
                }


                // A label appears on row 0 and on any row whose flag differs from the row before.
                // For flags [0,0,1,1], labels show at rows 0 and 2.
                if (position == 0) {
                    vh.getTextView(R.id.item_search_stock_type).setVisibility(View.VISIBLE);
                    if (entity.getIsabnormal() == 0) {
                        vh.getTextView(R.id.item_search_stock_type).setText("搜索记录");
                    }
                    if (entity.getIsabnormal() > 0) {
                        vh.getTextView(R.id.item_search_stock_type).setText("自选股");
                    }
                } else {
                    SelfStocks entity3 = (SelfStocks) getList().get(position - 1);
                    if (entity.getIsabnormal() != entity3.getIsabnormal()) {
                        vh.getTextView(R.id.item_search_stock_type).setVisibility(View.VISIBLE);
                        if (entity.getIsabnormal() == 0) {
                            vh.getTextView(R.id.item_search_stock_type).setText("搜索记录");
                        }
                        if (entity.getIsabnormal() > 0) {
                            vh.getTextView(R.id.item_search_stock_type).setText("自选股");
                        }
                    } else {
                        vh.getTextView(R.id.item_search_stock_type).setVisibility(View.GONE);
                    }

                }
            }

        }
    }


    /**
     * Holds the stock of one list row, so a click can start the lookup for it.
     */
    class Clickclick implements View.OnClickListener {
        SelfStocks entity = null;

        public Clickclick(SelfStocks sned) {
            this.entity = sned;
        }

        @Override
        public void onClick(View v) {

            // Sets the shared fields first, because the request and its response read them.
            mStockNo = entity.getStockno();
            mStockName = entity.getStockname();

            gotoIntent(entity);
        }
    }


    @Override
    protected Response.ErrorListener errorListener() {
        // Wraps the base error listener: it dismisses loading, then delegates when a base listener
        // exists.
        final Response.ErrorListener listener = super.errorListener();
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mLoadingDialog.isShowing()) {
                    dimissLoading();
                }
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            }
        };
    }


    /**
     * Ends the loading dialog when the abnormal-id request finishes, whatever its result.
     */
    private Response.FinishListener findFinish() {
        return new Response.FinishListener() {
            @Override
            public void onFinish() {
                if (mLoadingDialog.isShowing()) {
                    dimissLoading();
                }
            }
        };
    }
}
