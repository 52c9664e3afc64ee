/*
 * Shows one abnormal price point of a stock with the reasons offered for it, and lets the user
 * pick a reason or add one before moving on. onCreate reads abnormalid, reasonid, haseditor and
 * selected from the launching Intent, builds the views and requests the reason list, whose
 * listener fills the header and the adapter through initData. Picking a row appends its title to
 * the chosen text and posts the choice; if the server returns further reasons, a new instance of
 * this screen opens carrying that text with editing on, otherwise InteractiveActivity opens. The
 * current* fields are filled by initData and onSelectClick and read when those Intents are built,
 * so they only hold real ids after the first response.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.cyleza.HGApplication;
import com.cyleza.R;
import com.cyleza.adapter.InteractiveSurveyAdapter;
import com.cyleza.data.InteractivSurveyData;
import com.cyleza.http.AParameter;
import com.cyleza.http.LogConfig;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.http.StockResponse;
import com.cyleza.ui.interactive.InteractiveActivity;
import com.cyleza.utils.Util;
import com.cyleza.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 功能说明 主题调研列表
 *</pre>
 *
 */
public class InteractiveSurveyActivity extends BaseActivity implements InteractiveSurveyAdapter.InteractiveListener,
        View.OnClickListener {
    /**
     * Log tag used when each loaded reason title is logged in initData.
     */
    public String TAG = InteractiveSurveyActivity.class.getSimpleName();
    private TextView selectContent;
    private View selectContainer;
    private View editContainer;
    private EditText addTitle;
    private EditText addContent;
    private View addOk;
    /**
     * Line count of reasonBackground, measured 300 ms after a successful load; the read-more
     * toggle uses it as the expanded height and it stays 0 until measured.
     */
    private int maxLines;

    // 抽象异常ID
    private int abnormalid;
    // 选项id；
    private int reasonid;
    // 是否可编辑 1可以编辑 0 不可以；
    private int haseditor;
    // 选中ID
    private int currentreasonid;
    private TextView abnormalCate;
    private TextView reasonBackground;
    private TextView reasonMore;
    private TextView stockname;
    private TextView stockno;
    private TextView abnormalDate;
    private TextView priceRatio;
    private TextView abnormalTitle;
    // 选中股票代码
    private String currentStockno;
    private String currentStockname;
    /**
     * Abnormal id echoed by the server; the selection request and every outgoing Intent use it,
     * while the add form and the details button use the Intent's abnormalid.
     */
    private int currentabnormalid;
    /**
     * Category name of the last reason in the loaded list, because initData overwrites it on every
     * loop pass.
     */
    private String currentcatename;
    /**
     * Focus id of the most recently picked reason, set in onSelectClick.
     */
    private int currentfocusid;
    private NoScrollListView reasonList;

    private InteractiveSurveyAdapter adapter;

    /**
     * True while the background text is expanded to maxLines, false while it is held to 4 lines.
     */
    private boolean packUp = false;
    // 已选中内容
    private String selected = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interactiv_survey_activity);
        ((HGApplication) getApplication()).addActivity(this);
        setBarTitle("互动调研");

        abnormalid = getIntent().getIntExtra("abnormalid", 0);
        reasonid = getIntent().getIntExtra("reasonid", 0);
        haseditor = getIntent().getIntExtra("haseditor", 0);
        // getStringExtra gives null when the extra is absent; initView turns that into an empty
        // string.
        selected = getIntent().getStringExtra("selected");
        // 初始化View &&加载数据
        initView();
        // The first load uses the ids from the Intent; later requests use the ids taken from the
        // response and the picked row.
        requestData(abnormalid, reasonid);
    }

    private void initView() {
        selectContent = (TextView) findViewById(R.id.select_content);
        selectContainer = findViewById(R.id.select_container);
        // Null or empty text hides the selection box and stores "" so the field always holds a
        // string.
        if (TextUtils.isEmpty(selected)) {
            selectContainer.setVisibility(View.GONE);
            selected = "";
        } else {
            selectContainer.setVisibility(View.VISIBLE);
            selectContent.setText(selected);
        }

        editContainer = findViewById(R.id.edit_container);
        // The add form is shown only for a positive haseditor; otherwise its visibility is left as
        // the layout sets it.
        if (haseditor > 0) {
            editContainer.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.right_image).setOnClickListener(this);

        addTitle = (EditText) findViewById(R.id.add_title);
        addContent = (EditText) findViewById(R.id.add_content);
        addOk = findViewById(R.id.add_ok);
        addOk.setOnClickListener(this);

        abnormalCate = (TextView) findViewById(R.id.abnormal_cate);
        reasonBackground = (TextView) findViewById(R.id.reason_background);
        reasonMore = (TextView) findViewById(R.id.reason_more);
        reasonMore.setOnClickListener(this);

        stockname = (TextView) findViewById(R.id.stock_name);
        stockno = (TextView) findViewById(R.id.stock_no);

        abnormalDate = (TextView) findViewById(R.id.abnormald_ate);
        priceRatio = (TextView) findViewById(R.id.price_ratio);
        abnormalTitle = (TextView) findViewById(R.id.abnormal_title);
        abnormalTitle.getPaint().setFakeBoldText(true);

        reasonList = (NoScrollListView) findViewById(R.id.reason_list);
        // The adapter starts empty and is filled once the first response reaches initData.
        adapter = new InteractiveSurveyAdapter(this);
        reasonList.setAdapter(adapter);

        adapter.setInteractiveListener(this);

    }


    @Override
    public void onSelectClick(int position) {
        InteractivSurveyData.Reason reason = adapter.getItem(position);
        currentreasonid = reason.getReasonid();
        currentfocusid = reason.getFocusid();

        selected = selectContent.getText().toString();

        if (TextUtils.isEmpty(selected)) {
            selected = reason.getReasontitle();
        } else {
            selected = selected + "\n\n" + reason.getReasontitle();
        }
        selectrequestData(currentabnormalid, currentreasonid);
    }

    @Override
    public void onDetailClick(int position) {
        InteractivSurveyData.Reason reason = adapter.getItem(position);
        int hasdesc = reason.getHasdesc();
        if (hasdesc > 0) {
            int id = reason.getReasonid();
            Intent intent = new Intent();
            intent.setClass(this, DetailsActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("type", 0);
            startActivity(intent);
        }
    }

    /**
     * Loads the reason list for the given ids; the loading indicator is shown only when
     * executeRequest reports that the request was queued.
     */
    private void requestData(int abnormalid, int reasonid) {
        List<AParameter> parameter = new ArrayList<AParameter>();
        parameter.add(new AParameter("abnormalid", String.valueOf(abnormalid)));
        parameter.add(new AParameter("reasonid", String.valueOf(reasonid)));

        StockRequest req = RequestUtil.createRequest(this, "/AbnormalStocks/ViewReasonsOfOneAbnormalPoint", parameter,
                listener,
                errorListener());
        if (executeRequest(req)) {
            showLoading();
        }
    }

    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json) {
            // Called first in every success listener of this screen, before the JSON is parsed.
            doSubtractRequestNumber();
            InteractivSurveyData data = new InteractivSurveyData(json);
            initData(data);
        }
    };

    private void initData(InteractivSurveyData data) {
        if (data != null && data.isSucc()) {
            // getLineCount returns 0 until the TextView has been laid out, so the count is read
            // after a delay rather than at once.
            reasonBackground.postDelayed(new Runnable() {
                public void run() {
                    maxLines = reasonBackground.getLineCount();
                    // 超过4行时显示阅读全文选项
                    if (maxLines > 4) {
                        reasonMore.setVisibility(View.VISIBLE);
                        reasonMore.setText("阅读全文");
                        packUp = false;
                    }
                }
            }, 300);
            this.currentabnormalid = data.getAbnormalid();
            this.currentStockname = data.getStockname();
            stockname.setText(currentStockname);
            this.currentStockno = data.getStockno();
            stockno.setText(currentStockno);
            priceRatio.setText(Html.fromHtml(Util.dealPercent(data.getPriceratio())));
            List<InteractivSurveyData.Reason> reasons = data.getReasons();
            // The adapter is only appended to here; requestData is called only from onCreate, so
            // the list is filled once per instance.
            if (reasons != null && reasons.size() > 0) {
                for (InteractivSurveyData.Reason reasion : Util.emptyIfNull(reasons)) {

                    LogConfig.log(TAG, reasion.getReasontitle());
                    adapter.add(reasion);
                    currentcatename = reasion.getAbnormalcatename();
                }
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Posts the picked reason to the server; the listener below decides where navigation goes
     * next.
     */
    private void selectrequestData(int abnormalid, int reasonid) {
        List<AParameter> parameter = new ArrayList<AParameter>();
        parameter.add(new AParameter("abnormalid", String.valueOf(abnormalid)));
        parameter.add(new AParameter("reasonid", String.valueOf(reasonid)));
        StockRequest req = RequestUtil.createRequest(this, "/AbnormalStocks/SelectOneOfficalReason", parameter,
                selectlistener,
                errorListener());
        if (executeRequest(req)) {
            showLoading();
        }
    }

    Response.Listener<JSONObject> selectlistener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json) {
            doSubtractRequestNumber();

            InteractivSurveyData data = new InteractivSurveyData(json);
            // Three outcomes: success with further reasons reopens this screen, while success
            // without reasons and any failure both open InteractiveActivity with fromtype 1.
            if (data != null && data.isSucc()) {
                List<InteractivSurveyData.Reason> reasons = data.getReasons();
                if (reasons != null && reasons.size() > 0) {

                    // 跳当前页面
                    Intent intent = new Intent();
                    // Starts a new instance on top with the picked id as reasonid and editing
                    // forced on; this instance is not finished.
                    intent.setClass(InteractiveSurveyActivity.this, InteractiveSurveyActivity.class);
                    intent.putExtra("abnormalid", currentabnormalid);
                    // 选定ID
                    intent.putExtra("reasonid", currentreasonid);
                    // 可编辑
                    intent.putExtra("haseditor", 1);
                    intent.putExtra("selected", selected);
                    startActivity(intent);
                } else {
                    // 跳走
                    Intent intent = new Intent();
                    intent.setClass(InteractiveSurveyActivity.this, InteractiveActivity.class);
                    intent.putExtra("abnormalid", currentabnormalid);
                    intent.putExtra("reasonid", currentreasonid);
                    intent.putExtra("abnormalcatename", currentcatename);
                    intent.putExtra("focusid", currentfocusid);
                    // 代码
                    intent.putExtra("stockno", currentStockno);
                    intent.putExtra("stockname", currentStockname);
                    // 跳转标识
                    intent.putExtra("fromtype", 1);
                    startActivity(intent);
                    // 清空主题观点
                    ((HGApplication) getApplication()).removeActivity();
                }
            } else {
                // 跳走
                Intent intent = new Intent();
                intent.setClass(InteractiveSurveyActivity.this, InteractiveActivity.class);
                intent.putExtra("abnormalid", currentabnormalid);
                intent.putExtra("reasonid", currentreasonid);
                intent.putExtra("abnormalcatename", currentcatename);
                intent.putExtra("focusid", currentfocusid);
                // 代码
                intent.putExtra("stockno", currentStockno);
                intent.putExtra("stockname", currentStockname);
                // 跳转标识
                intent.putExtra("fromtype", 1);
                startActivity(intent);
                // 清空主题观点
                ((HGApplication) getApplication()).removeActivity();
            }
        }
    };

    /**
     * 提交补充选项
     */
    private void sendAbnormalPoint(int abnormalid, int reasonid, String title, String content) {
        // Submits a user-written reason using the abnormalid and reasonid from the Intent rather
        // than the values taken from the response.
        List<AParameter> parameter = new ArrayList<AParameter>();
        parameter.add(new AParameter("abnormalid", String.valueOf(abnormalid)));
        parameter.add(new AParameter("reasonid", String.valueOf(reasonid)));
        parameter.add(new AParameter("title", String.valueOf(title)));
        parameter.add(new AParameter("content", String.valueOf(content)));
        StockRequest req = RequestUtil.createRequest(this, "/AbnormalStocks/AddReasonToAbnormalPoint", parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        doSubtractRequestNumber();
                        StockResponse resp = new StockResponse();
                        try {
                            // If parsing throws JSONException, only the stack trace is printed and
                            // no toast is shown.
                            resp.paser(json);
                            if (resp.isSucc()) {
                                showCustomToast("发送成功！");
                                // 跳走
                                Intent intent = new Intent();
                                intent.setClass(InteractiveSurveyActivity.this, InteractiveActivity.class);
                                intent.putExtra("abnormalid", currentabnormalid);
                                intent.putExtra("reasonid", currentreasonid);
                                intent.putExtra("abnormalcatename", currentcatename);
                                intent.putExtra("focusid", currentfocusid);
                                // 代码
                                intent.putExtra("stockno", currentStockno);
                                intent.putExtra("stockname", currentStockname);
                                // 跳转标识
                                intent.putExtra("fromtype", 1);
                                startActivity(intent);
                                // 清空主题观点
                                ((HGApplication) getApplication()).removeActivity();
                            } else {
                                // A status ending with the suffix checked here gets its own
                                // message; every other failure gets the generic failure toast.
                                if (resp.getStatus().endsWith("008")) {
                                    showCustomToast("你已经补充过！");
                                } else {
                                    showCustomToast("发送失败！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, errorListener());
        if (executeRequest(req)) {
            showLoading();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.right_image:
            Intent intent = new Intent();
            intent.setClass(InteractiveSurveyActivity.this, DetailsActivity.class);
            intent.putExtra("id", abnormalid);
            intent.putExtra("type", 1);
            startActivity(intent);
            break;
        case R.id.reason_more:
            reasonBackground.setMaxLines(maxLines);
            // Toggles between 4 lines and maxLines, e.g. with 7 measured lines the first tap shows
            // all 7 and labels the button to collapse, and the next tap returns to 4.
            if (packUp) {
                reasonBackground.setMaxLines(4);
                reasonMore.setText("阅读全文");
                packUp = false;
            } else {
                reasonBackground.setMaxLines(maxLines);
                reasonMore.setText("收起");
                packUp = true;
            }
            break;
        case R.id.add_ok:
            int count = adapter.getCount();
            // The add form is refused once the list holds 26 or more reasons, checked before any
            // input is read.
            if (count >= 26) {
                showCustomToast("当前补充选项已满，请到观点统计中支持或反对（剔除）你认为不合理的选项！");
                return;
            }
            String tTitle = addTitle.getText().toString();
            String tContent = addContent.getText().toString();

            // Lengths count UTF-16 chars, up to 25 for the title and 500 for the content; an empty
            // field also gets focus, an over-long one does not.
            if (TextUtils.isEmpty(tTitle)) {
                showCustomToast("请填写标题！");
                addTitle.requestFocus();
                return;
            } else if (tTitle.length() > 25) {
                showCustomToast("标题字数超出限制，请重新输入！");
                return;
            }

            if (TextUtils.isEmpty(tContent)) {
                showCustomToast("请填写具体描述！");
                addContent.requestFocus();
                return;
            } else if (tContent.length() > 500) {
                showCustomToast("补充内容字数超出限制，请重新输入！");
                return;
            }

            // Sends the ids this screen was opened with, not the ones returned by the server.
            sendAbnormalPoint(abnormalid, reasonid, tTitle, tContent);

            break;
        default:
            break;
        }

    }
}
