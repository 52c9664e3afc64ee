/*
 * Shows a vote screen for one stock, using the stock number, name and starting vote count passed
 * in the launching intent. Each resume asks the server for the stock's abnormal id and current
 * praise count, and stores both in fields the vote button depends on. Pressing vote sends an agree
 * request only after that id has loaded. A success reply shows a toast and hands off to
 * SendCommentActivity, closing this screen. Both requests share one error listener and the base
 * class's loading-dialog counter.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.ui.interactive.SendCommentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVoteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UserVoteActivity.class.getSimpleName();
    private HttpManagerTan httpManagerTan;
    private TextView textVoteNumber;
    private String mStockno;
    private String mStockname;
    /**
     * Sentinel -2 means the abnormal id has not arrived yet; onClick refuses to vote while it
     * still holds this value.
     */
    private int abnormalid = -2;
    private int voteNumer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vote_layout);
        setTitle();
        httpManagerTan = HttpManagerTan.getHttpManagerTan();
        findViewById(R.id.but_vote).setOnClickListener(this);
        textVoteNumber = (TextView) findViewById(R.id.text_vote_number);
        mStockno = getIntent().getStringExtra("stockno");
        mStockname = getIntent().getStringExtra("stockname");
        // Falls back to 0 when the extra is absent; the server's praisenum replaces it once the
        // resume request answers.
        voteNumer = getIntent().getIntExtra("praisenum", 0);
        textVoteNumber.setText(voteNumer + " 票");
        // The layout's own text is kept when an extra is null or empty.
        if (!TextUtils.isEmpty(mStockno))
            ((TextView) findViewById(R.id.user_vote_stock_no)).setText(mStockno);
        if (!TextUtils.isEmpty(mStockname))
            ((TextView) findViewById(R.id.user_vote_stock_name)).setText(mStockname);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so abnormalid and the vote count are refreshed each time the
        // screen returns.
        requestStockAbnormalPointsIDResultData(mStockno);
    }

    private void setTitle() {
        showBackBtn();
        setBarBackListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.but_vote) {
            // Blocks voting until listenerAbnormalPointsId has stored a real id, so
            // gotoSendComment never forwards -2.
            if (abnormalid != -2) {
                requestAgreeastockResultData(mStockno);
            } else {
                showCustomToast("数据未加载完成");
            }
        } else {
            finish();

        }
    }

    private void requestStockAbnormalPointsIDResultData(String stockno) {
        // A false return means the request was not sent, so no loading dialog is shown. The dialog
        // is only opened if none is up, letting overlapping requests share one dialog.
        if (httpManagerTan.StockAbnormalPointsID(this, stockno, listenerAbnormalPointsId, errorListener())) {
            if (isDialogShowIng() == false)
                showLoading();
        } else {
            showCustomToast("当前网络不可用，请检查");
        }
    }

    Response.Listener<JSONObject> listenerAbnormalPointsId = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Decrements the base class's pending-request count only while the dialog is visible,
            // pairing with the showLoading call that issued the request.
            if (isDialogShowIng()) {
                doSubtractRequestNumber();
            }
            try {
                String status = response.getString("status");
                // Success is judged by the status suffix alone, so any status ending in 001 is
                // accepted.
                if (status.endsWith("001")) {
                    abnormalid = response.getInt("abnormalid");
                    voteNumer = response.getInt("praisenum");
                    textVoteNumber.setText(voteNumer + " 票");

                } else {
                    showCustomToast("网络请求失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showCustomToast("网络解析失败");
            }
        }
    };

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isDialogShowIng()) {
                    doSubtractRequestNumber();
                }
                showCustomToast("网络请求失败");
            }
        };
    }

    private void requestAgreeastockResultData(String stockno) {
        if (httpManagerTan.agreeastock(this, stockno, listenerReasonsAgreeastock, errorListener())) {
            if (isDialogShowIng() == false)
                showLoading();
        } else {
            showCustomToast("当前网络不可用，请检查");
        }
    }

    Response.Listener<JSONObject> listenerReasonsAgreeastock = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (isDialogShowIng()) {
                doSubtractRequestNumber();
            }
            try {
                String status = response.getString("status");
                // Statuses ending in 001 and 008 both open the comment screen; they differ only in
                // the two strings shown in the toast.
                if (status.endsWith("001")) {
                    showCustomToast4(getString(R.string.user_vote_3), getString(R.string.user_vote_5));
                    gotoSendComment();
                } else if (status.endsWith("008")) {
                    showCustomToast4(getString(R.string.user_vote_4), getString(R.string.user_vote_6));
                    gotoSendComment();
                } else {
                    showCustomToast("网络请求失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showCustomToast("网络解析失败");
            }
        }
    };

    /**
     * Forwards the abnormal id loaded on resume together with the stock extras and the fixed type
     * 9. Finishing afterwards removes this screen, so backing out of the comment screen skips it.
     */
    private void gotoSendComment() {
        Intent intent = new Intent(this, SendCommentActivity.class);
        intent.putExtra("abnormalid", abnormalid);
        intent.putExtra("stockno", mStockno);
        intent.putExtra("stockname", mStockname);
        intent.putExtra("type", 9);
        startActivity(intent);
        finish();
    }
}
