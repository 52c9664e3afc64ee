/*
 * Shows the analysis timeline of one abnormal point: a header with stock name, code, price change
 * and star rating above a list of rows. The abnormalid from the Intent is requested again on every
 * onResume through HttpManagerTan. The response listener posts two messages to the main-thread
 * handler, first the parsed data for the header and then the row maps, and the handler replaces
 * the contents of the list shared with the adapter and notifies it. Rows of type "1" render as
 * summary cards and all others as reason rows with vote counts; tapping a reason row opens
 * InteractiveActivity.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.cyleza.R;
import com.cyleza.adapter.MyAdapter;
import com.cyleza.data.InteractivSurveyData;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.ui.interactive.InteractiveActivity;
import com.cyleza.utils.Util;
import com.cyleza.widget.MyRatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 分析逻辑 LogicActivity
 *
 */
public class LogicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = LogicActivity.class.getSimpleName();
    private TextView stockName, stockNo, priceRatio, notDate;
    private MyRatingBar bar;
    private MyAdapter adapter;
    private ListView logicList;
    /**
     * The same list instance is given to MyAdapter, so it is only changed inside the handler,
     * followed by notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    /**
     * Stock code from the last response; it stays null until SET_DATA is handled and is forwarded
     * by onItemClick.
     */
    private String stockno;
    private HttpManagerTan httpManagerTan;
    /**
     * Message codes used by the response listener to route work to the handler.
     */
    private static final int UPDATE_ADAPTER = 19;
    private static final int SET_DATA = 20;
    /**
     * 0 means the Intent carried no id; onResume then shows an error toast and sends no request.
     */
    private int abnormalid;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logic_activity_layout);
        abnormalid = getIntent().getIntExtra("abnormalid", 0);
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        httpManagerTan = HttpManagerTan.getHttpManagerTan();

        stockName = (TextView) findViewById(R.id.stock_name);
        stockNo = (TextView) findViewById(R.id.stock_no);
        priceRatio = (TextView) findViewById(R.id.price_ratio);
        bar = (MyRatingBar) findViewById(R.id.ratingBar_fan);
        notDate = (TextView) findViewById(R.id.logic_text_not_data);
        logicList = (ListView) findViewById(R.id.list_logic);
        setAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (abnormalid == 0) {
            showCustomToast("参数错误");
        } else
            requestData(abnormalid, 0);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there;
     * super.dispatchMessage is called first and the switch then handles the codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            super.dispatchMessage(msg);
            switch (msg.what) {
            case UPDATE_ADAPTER:
                @SuppressWarnings("unchecked")
                List<HashMap<String, Object>> rows = (List<HashMap<String, Object>>) msg.obj;
                list.clear();
                list.addAll(rows);
                // Only more than one row shows the list; zero rows or a single row shows the
                // no-data text instead.
                if (list.size() > 1) {
                    notDate.setVisibility(View.GONE);
                    logicList.setVisibility(View.VISIBLE);
                } else {
                    notDate.setVisibility(View.VISIBLE);
                    logicList.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                break;
            case SET_DATA:
                InteractivSurveyData data = (InteractivSurveyData) msg.obj;
                stockName.setText(data.getStockname());
                stockNo.setText(data.getStockno());
                priceRatio.setText(Html.fromHtml(Util.dealPercent(data.getPriceratio())));
                stockno = data.getStockno();
                bar.setRating(data.getStarrating());
                break;
            }
        }
    };
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json) {
            doSubtractRequestNumber();
            InteractivSurveyData data = new InteractivSurveyData(json);
            if (data != null) {
                Message messages = handler.obtainMessage();
                messages.what = SET_DATA;
                messages.obj = data;
                messages.sendToTarget();
            }
            // The new rows are collected here; the list shared with the adapter is refilled and
            // the adapter told together when the later message is handled.
            List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
            // An empty row list is still sent so that old rows are cleared and the no-data text
            // appears.
            if (data != null && data.getList() != null && data.getList().size() > 0) {
                rows.addAll(data.getList());
            }
            // Both messages go to the same handler from the same thread, so the header is set
            // before the list is replaced.
            Message message = handler.obtainMessage();
            message.what = UPDATE_ADAPTER;
            message.obj = rows;
            message.sendToTarget();
        }
    };

    private void setAdapter() {
        // The from and to arrays are empty, so all binding happens in onItemRender.
        adapter = new MyAdapter(LogicActivity.this, list, R.layout.logic_list_item_layout, new String[] {},
        new int[] {}, new MyAdapter.OnItemRenderListener() {

            @Override
            public void onItemRender(View convertView, HashMap<String, Object> map, int position) {

                // 页面头
                if (position == 0)
                    convertView.findViewById(R.id.logic_item_lin).setVisibility(View.VISIBLE);
                else
                    convertView.findViewById(R.id.logic_item_lin).setVisibility(View.GONE);


                // String.valueOf turns a missing key into "null", so a row without a type is never
                // empty and falls through to the reason layout.
                String type = String.valueOf(map.get("type"));
                String not_data = String.valueOf(map.get("not_data"));
                
				if (!TextUtils.isEmpty(type) && type.equals("1")) {
					convertView.findViewById(R.id.logic_item_linear).setVisibility(View.GONE);
					TextView offianDate = (TextView) convertView.findViewById(
							R.id.logic_item_offia_date);
					offianDate.setText(Util.dealTimeSimple(String.valueOf(map
							.get("summarydate"))));
					
					TextView offianBolby = (TextView) convertView.findViewById(
							R.id.logic_item_offia_boby);
					offianBolby.setText(String.valueOf(map.get("summary")));
					
					TextView offianText = (TextView) convertView.findViewById(
							R.id.logic_item_offia_text);
					offianText.setText(String.valueOf(map.get("detectiondesc")));
					
					LinearLayout offianBackground = (LinearLayout) convertView.findViewById(
							R.id.logic_item_offia_background);
					// A type "1" row must carry summaryflag as a Boolean, since the cast unboxes
					// it and a missing value would throw.
					boolean summaryflag = (Boolean) map.get("summaryflag");
					if (summaryflag) {
						offianBackground.setBackgroundResource(R.drawable.timelineredbg);
					}else{
						offianBackground.setBackgroundResource(R.drawable.timelinegreenbg);
					}

					// The summary block is shown only when not_data is the string "0".
					if (String.valueOf(map.get("not_data")).equals("0")) {
						convertView.findViewById(R.id.logic_item_offia_linear).setVisibility(
								View.VISIBLE);
					} else {
						convertView.findViewById(R.id.logic_item_offia_linear).setVisibility(
								View.GONE);
					}
				} else {
				    // 页面
	                convertView.findViewById(R.id.logic_item_linear).setVisibility(View.VISIBLE);
	                convertView.findViewById(R.id.logic_item_offia_linear).setVisibility(View.GONE);
	                // 页面尾
	                if (String.valueOf(map.get("tow")).equals("6")) {
	                    if (String.valueOf(list.get(list.size() - 1).get("not_data")).equals("1"))
	                        convertView.findViewById(R.id.logic_item_lin_neo).setVisibility(View.INVISIBLE);
	                    else
	                        convertView.findViewById(R.id.logic_item_lin_neo).setVisibility(View.VISIBLE);
	                } else {
	                    convertView.findViewById(R.id.logic_item_lin_neo).setVisibility(View.VISIBLE);
	                }


	                TextView boby = (TextView) convertView.findViewById(R.id.logic_item_boby);
	                boby.setText(String.valueOf(map.get("reasontitle")));
	                String zs = String.valueOf(map.get("positive"));
	                String fs = String.valueOf(map.get("opposition"));

	                // 点赞按钮；
	               if (String.valueOf(map.get("reasonid")).equals("0")) {
	                    convertView.findViewById(R.id.logic_item_Linearbut).setVisibility(View.GONE);
	                } else {
	                    if (!TextUtils.isEmpty(zs) && !TextUtils.isEmpty(fs)) {
	                        if (zs.equals("0") && fs.equals("0")) {
	                            convertView.findViewById(R.id.logic_item_Linearbut).setVisibility(View.GONE);
	                        } else {
	                            convertView.findViewById(R.id.logic_item_Linearbut).setVisibility(View.VISIBLE);
	                            TextView no = (TextView) convertView.findViewById(R.id.logic_item_no);
	                            TextView off = (TextView) convertView.findViewById(R.id.logic_item_off);
	                            no.setText(zs);
	                            off.setText(fs);
	                        }
	                    } else {
	                        convertView.findViewById(R.id.logic_item_Linearbut).setVisibility(View.VISIBLE);
	                        TextView no = (TextView) convertView.findViewById(R.id.logic_item_no);
	                        TextView off = (TextView) convertView.findViewById(R.id.logic_item_off);
	                        no.setText(zs);
	                        off.setText(fs);
	                    }
	                }
	                TextView datetext = (TextView) convertView.findViewById(R.id.logic_item_date);
	                String date = Util.dealTimeSimple(String.valueOf(map.get("abnormaldate")));
	                String title = String.valueOf(map.get("abnormalcatename"));
	                // Date and category are joined by an ideographic space; a missing category
	                // still passes the check as "null".
	                if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(title))
	                    datetext.setText(date + "\u3000" + title);
				}
            }
        });
        logicList.setAdapter(adapter);
        logicList.setOnItemClickListener(this);
    }

    private void requestData(int abnormalid, int reasonid) {
        // When the call returns false, a network toast is shown instead of the loading indicator.
        if (httpManagerTan.viewReasonsOfOneAbnormalPoint(this, abnormalid, reasonid, listener)) {
            showLoading();
        } else {
            showCustomToast("当前网络不可用，请检查");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last row is never clickable, and of the rest only rows whose type is not "1" open
        // InteractiveActivity; their reasonid and focusid must be present Integer values, since
        // they are unboxed here.
        if (position != list.size() - 1) {
            HashMap<String, Object> hashMap = list.get(position);
            String type = String.valueOf(hashMap.get("type"));
            
            if (!TextUtils.isEmpty(type) && !type.equals("1")) {
                Intent intent = new Intent(this, InteractiveActivity.class);
                intent.putExtra("stockno", stockno);
                intent.putExtra("reasonid", (Integer) hashMap.get("reasonid"));
                intent.putExtra("abnormalid", abnormalid);
                intent.putExtra("focusid", (Integer) hashMap.get("focusid"));
                intent.putExtra("abnormalcatename", String.valueOf(hashMap.get("abnormalcatename")));
                startActivity(intent);
            }
        }
    }
}
