/*
 * Lets the user answer a question, or post a quoted reply when the type value is above 0, with
 * text plus up to six pictures from the camera or gallery. The reply id, type, quoted HTML body
 * and pending camera file path come from the intent extras or from saved state.
 * onSaveInstanceState writes the same keys plus the picture URIs back, so a recreated screen keeps
 * them. Picture cells open EditPicActivity, and positions past the last picture open PhotoDialog,
 * whose two callbacks start the camera or gallery; onActivityResult then adds or removes URIs in
 * mData. postAnswer encodes every picture and sends them with the text through HttpManagerTan.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.cyleza.R;
import com.cyleza.adapter.analyse.SelectedPicAdapter;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.ui.interactive.EditPicActivity;
import com.cyleza.utils.BitmapUtil;
import com.cyleza.utils.ImageUtil;
import com.cyleza.utils.IntentUtil;
import com.cyleza.utils.Util;
import com.cyleza.widget.PhotoDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRestoreActivity extends BaseActivity implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener, PhotoDialog.onPhotoClick {
    private static final String TAG = SendRestoreActivity.class.getName();

    private static final int PHOTO_REQUEST_GALLERY = 1;
    private static final int EDIT_PIC_REQUEST = 2;
    private static final int CAMERA_REQUEST_GALLERY = 3;
    private GridView mGridView;
    private SelectedPicAdapter mAdapter;
    private List<Uri> mData;
    private PhotoDialog photoDialog;
    /**
     * Position of the picture sent to EditPicActivity, so a "del" result knows which URI to
     * remove.
     */
    private int mSelectedPos;
    private HttpManagerTan managerTan;
    private EditText editText;

    //大于0时为引用回复
    private int typeRestore;

    /**
     * 回复内容
     */
    private String restoreBoby;
    /**
     * 回复id
     */
    private int restoreId;

    private TextView tvContext;

    //拍照图片的文件路径
    public String mTakPicFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_restore_layout);

        // Saved state wins over the intent, so values restored after recreation are not replaced
        // by the original extras.
        if (savedInstanceState != null) {
            getIntentData(savedInstanceState);
        } else if (getIntent().getExtras() != null) {
            getIntentData(getIntent().getExtras());
        }
        setTitle();
        initview();
        // Saved URIs are appended only after initview, because mData and its adapter are created
        // there.
        if (savedInstanceState != null) {
            ArrayList<Uri> savedPics = savedInstanceState.getParcelableArrayList("mData");
            if (savedPics != null) {
                mData.addAll(savedPics);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", typeRestore);
        outState.putString("restore", restoreBoby);
        outState.putInt("id", restoreId);
        outState.putString("mTakPicFile",mTakPicFile);
        outState.putParcelableArrayList("mData", new ArrayList<Uri>(mData));
    }


    /**
     * Missing keys fall back to 0 or an empty string. The keys match those written by
     * onSaveInstanceState, so intent extras and saved state are read the same way.
     */
    private void getIntentData(Bundle outState) {
        typeRestore = outState.getInt("type", 0);
        restoreBoby = outState.getString("restore", "");
        restoreId = outState.getInt("id", 0);
        mTakPicFile = outState.getString("mTakPicFile","");
    }


    @Override
    protected void onStop() {
        // Ends the requests HttpManagerTan holds under this class name each time the screen stops.
        managerTan.endRequest(this.getClass().getName());
        super.onStop();
    }

    private void initview() {
        managerTan = HttpManagerTan.getHttpManagerTan();
        photoDialog = new PhotoDialog(this, this).creates();
        mGridView = (GridView) findViewById(R.id.gv_selected_pic_quiz_send);
        mData = new ArrayList<Uri>();
        mAdapter = new SelectedPicAdapter(this, mData);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        tvContext = (TextView) findViewById(R.id.tv_send_quiz_restore_boby);
        // The quoted body is rendered as HTML; without one, a fixed placeholder text is shown.
        if (!TextUtils.isEmpty(restoreBoby))
            tvContext.setText(Html.fromHtml(restoreBoby));
        else
            tvContext.setText("回复未传入");

        editText = (EditText) findViewById(R.id.et_content_quiz_restore_send);
        findViewById(R.id.but_send_quiz_restore_send).setOnClickListener(this);
    }

    private void setTitle() {
        if (typeRestore > 0)
            setBarTitle("引用回复");
        else
            setBarTitle("回答提问");
        setBarBackListener(this);
        findViewById(R.id.title_line).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back)
            finish();
        if (v.getId() == R.id.but_send_quiz_restore_send)
            postAnswer();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below mData.size() are existing pictures. Any later position adds a picture,
        // which is refused once six are held.
        if (position < mData.size()) {
            Intent it = new Intent(this, EditPicActivity.class);
            it.setData(mData.get(position));
            startActivityForResult(it, EDIT_PIC_REQUEST);
            mSelectedPos = position;
        } else {
            if (mData.size() == 6) {
                showCustomToast("图片不能多于6张");
            } else {
                photoDialog.show();
            }
        }
    }

    @Override
    public void paiZhao() {
        // The camera helper returns the file path it asked the camera to write, kept for the
        // CAMERA_REQUEST_GALLERY result.
        mTakPicFile = IntentUtil.gotoTakePic(this, CAMERA_REQUEST_GALLERY);
        photoDialog.dismiss();
    }

    @Override
    public void bandiZhao() {
        IntentUtil.gotoGarrey(this, PHOTO_REQUEST_GALLERY);
        photoDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_GALLERY: //相册选择的图片
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            mData.add(uri);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showCustomToast(R.string.image_not_data);
                        }
                    } else {
                        showCustomToast(R.string.image_not_data);
                    }
                    break;
                case EDIT_PIC_REQUEST:
                    if (data != null) {
                        // Only an "edit" extra equal to "del" removes the picture at mSelectedPos;
                        // any other value keeps the list as is.
                        if (data.getStringExtra("edit").equals("del")) {
                            mData.remove(mSelectedPos);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case CAMERA_REQUEST_GALLERY:
                    if (!TextUtils.isEmpty(mTakPicFile)) {
                        mData.add(Uri.parse("file:///" + mTakPicFile));
                        mAdapter.notifyDataSetChanged();
                        mTakPicFile = "";
                    } else {
                        showCustomToast(R.string.image_not_data);
                    }

                    break;

            }
        }

    }


    private void postAnswer() {
        String content = editText.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            String images = "";
            // Each URI is decoded to a Bitmap and turned into a string, and the strings are joined
            // by semicolons with none after the last: three pictures give "a;b;c", and none gives
            // an empty string.
            for (int i = 0; i < mData.size(); i++) {
                Bitmap bm = BitmapUtil.readBitmapFromUri(this, mData.get(i));
                if (i != mData.size() - 1) {
                    images += ImageUtil.bitmapToString(bm) + ";";
                } else {
                    images += ImageUtil.bitmapToString(bm);
                }

            }
            String mac = Util.getAddressMac(this);
            // A false return shows the NET_NOT_TEXT message and opens no loading dialog; the
            // dialog appears only once the request has been handed off.
            if (!managerTan.postAnswerQuestion(this, restoreId, content, images, mac, sendResponse(), errorListener())) {
                showCustomToast(R.string.NET_NOT_TEXT);
                return;
            }
            if (!mLoadingDialog.isShowing())
                showLoading();
        } else
            showCustomToast("内容不能为空");
    }

    private Response.Listener<JSONObject> sendResponse() {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                if (mLoadingDialog.isShowing())
                    dimissLoading();
                try {

                    // Both keys must be present, or a JSONException skips every toast after the
                    // dialog has closed. Any status ending in "001" counts as success, which sets
                    // RESULT_OK and closes the screen. Otherwise the server description is shown,
                    // or a generic failure text when it is empty.
                    String status = json.getString("status");
                    String description = json.getString("description");
                    if (status.endsWith("001")) {
                        showCustomToast("提交成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(description))
                            showCustomToast(description);
                        else
                            showCustomToast("提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

}
