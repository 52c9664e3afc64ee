/*
 * Lets the user compose and submit a question about one stock, with optional cited clue, invited
 * users, up to six pictures, reward points and a paid top slot. onCreate restores the stock, clue,
 * community id and pictures from saved state or launch extras, builds the views, then asks the
 * server for the stock's clue count and the user's score. Picking a stock, citing a clue, inviting
 * users and attaching pictures each feed fields that postSendQuiz later validates and posts. The
 * MyCount countdown and the top-slot handlers share isTop and nowDate, so buying, cancelling and
 * expiring a slot all switch what the countdown shows.
 */
package com.cyleza.ui;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.cyleza.R;
import com.cyleza.adapter.SearchSendCuldAdapter;
import com.cyleza.adapter.analyse.SelectedPicAdapter;
import com.cyleza.data.StockFriendBean;
import com.cyleza.entity.StockInfo;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.kayboard.MyKeyboardUtli;
import com.cyleza.ui.interactive.EditPicActivity;
import com.cyleza.utils.BitmapUtil;
import com.cyleza.utils.ImageUtil;
import com.cyleza.utils.IntentUtil;
import com.cyleza.utils.Util;
import com.cyleza.widget.PhotoDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on views and on dialog buttons all arrive in onClick, picture grid taps in onItemClick,
 * and PhotoDialog choices in paiZhao and bandiZhao; the stock autocomplete has its own anonymous
 * item listener.
 */
public class SendQuizActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PhotoDialog.onPhotoClick{

    private static final String TAG = SendQuizActivity.class.getName();
    /**
     * Path of the camera output file from IntentUtil.gotoTakePic; kept in saved state so the
     * camera result can still find it if the activity was recreated meanwhile.
     */
    public String mTakPicFile;

    private int communityId;//来源社区类型ID
    /**
     * Id of the cited clue; a value above 0 at launch locks the citation, and the value is posted
     * as collectsId when the question is sent.
     */
    private int collectsId;
    /**
     * Stock code of the question; onCreate turns a missing value into "", so later checks only
     * need TextUtils.isEmpty.
     */
    private String stockon;
    private String stockname;
    private String titleClew;

    private EditText contextEdit;
    private MyKeyboardUtli keyboardUtli;//键盘

    /**
     * Request codes for InviteActivity, distinct from the picture codes 1, 2 and 3 so each
     * onActivityResult branch matches only its own result.
     */
    private final int guYouId = 1025;
    private final int clewId = 1029;

    //-----------------引用线索---------------------
    private TextView mCiteOne;
    private View mCiteTow,mButCite;
    private TextView mCiteTowBoby;

    //---------------悬赏积分-----------------------
    private List<StockFriendBean> listSelect;
    private View rewardpointsOneView,editRewardpointsView;
    private TextView rewardpointsFanCount;
    private View rewardpointsView;
    private ImageView rewardpointsSelect;
    private TextView rewardpointsCount,rewardpointsEditCount;
    private TextView rightText;//邀请好友
    /**
     * True while the reward input is open; postSendQuiz sends the reward only in that state.
     */
    private boolean isShowEdit;
    private EditText rewardEdit;
    //---------------置顶功能-----------------------
    private View topView;
    private ImageView topSelect;
    /**
     * True after a slot bought with type 1 succeeds; back and the top row then ask for
     * confirmation, and MyCount.onFinish clears it when the window expires.
     */
    private boolean isTop;
    private TextView mDate,txtDate;
    /**
     * The countdown writing to mDate; every place that starts a new one either cancels this first
     * or runs after onStop cancelled it, so only one timer updates the label.
     */
    private MyCount nowDate;
    private HttpManagerTan managerTan;

    /**
     * 编辑图片请求码
     */
    private final static int EDIT_PIC_REQUEST = 2;

    /** 沪深股票数据list **/
    private List<StockInfo> mList = new ArrayList<StockInfo>();
    private SearchSendCuldAdapter adapter;
    private AutoCompleteTextView searCompleteEdit;
    private Dialog tostDialog;

    //------------------图片处理--------------------------
    /**
     * 相册请求码
     */
    private final static int PHOTO_REQUEST_GALLERY = 1;
    /**
     * 照相系机请求码
     */
    private final static int CAMERA_REQUEST_GALLERY = 3;

    private GridView mGridView;
    private PhotoDialog photoDialog;
    private SelectedPicAdapter mAdapter;
    /**
     * Picture URIs in grid order; created in initview, capped at six by onItemClick and saved as a
     * copy in onSaveInstanceState.
     */
    private List<Uri> mData;
    /**
     * Index of the picture opened in EditPicActivity, used when that screen reports a delete.
     */
    private int mSelectedPos;
    /**
     * True while a clue citation is locked; cite row clicks are then ignored and the clue-count
     * response leaves the cite views alone.
     */
    private boolean isClew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_quiz_layout);

        // Saved state wins over launch extras because it holds the stock and clue the user may
        // have changed after launch.
        if (savedInstanceState != null) {
            //数据恢复
            getIntentData(savedInstanceState);
        }else if (getIntent().getExtras() != null) {
            //数据恢复
            getIntentData(getIntent().getExtras());
        }
        // Covers the case with neither bundle, where stockon would otherwise stay null.
        if (TextUtils.isEmpty(stockon)) {
            stockon ="";
        }
        setTitle();
        initview();
        // Pictures are restored only after initview, since mData and mAdapter are created there.
        if (savedInstanceState != null) {
            ArrayList<Uri> savedPics = savedInstanceState.getParcelableArrayList("mData");
            if (savedPics != null) {
                mData.addAll(savedPics);
                mAdapter.notifyDataSetChanged();
            }
        }
        // The field text uses the same code, full-width space, name format that postSendQuiz
        // compares against; making it unfocusable keeps a preset stock from being edited.
        if (!TextUtils.isEmpty(stockon)&&!TextUtils.isEmpty(stockname)) {
            String txt =stockon + "　"+stockname;
            searCompleteEdit.setText(txt);
            searCompleteEdit.setFocusable(false);
            searCompleteEdit.setFocusableInTouchMode(false);
            searCompleteEdit.requestFocus();
        }
        // A clue passed in at launch is shown as cited and its button hidden, and isClew stops
        // later clicks or responses from replacing it.
        if (collectsId > 0) {
            mCiteTow.setVisibility(View.VISIBLE);
            mCiteOne.setVisibility(View.GONE);
            mCiteTowBoby.setText("引用线索："+titleClew);
            mButCite.setVisibility(View.GONE);
            isClew =true;
        }
        // Fills the cite row and the two score labels from the server's answer.
        postStockClueCount(stockon);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("communityId", communityId);
        outState.putInt("clewid", collectsId);
        outState.putString("stockon", stockon);
        outState.putString("stockname", stockname);
        outState.putString("clewtitle", titleClew);
        outState.putString("mTakPicFile", mTakPicFile);
        outState.putParcelableArrayList("mData", new ArrayList<Uri>(mData));
    }

    /**
     * Reads launch extras and saved state alike; absent keys give 0 or "", never null.
     */
    private void getIntentData(Bundle outState){
        communityId = outState.getInt("communityId", 0);
        stockon = outState.getString("stockon", "");
        stockname = outState.getString("stockname", "");
        titleClew = outState.getString("clewtitle", "");
        collectsId = outState.getInt("clewid", 0);
        mTakPicFile = outState.getString("mTakPicFile", "");
    }

    /**
     * Binds every view and listener; must run before any code that touches mData, mAdapter,
     * keyboardUtli or searCompleteEdit.
     */
    private void initview(){
        managerTan= HttpManagerTan.getHttpManagerTan();
        mDate = (TextView) findViewById(R.id.tv_send_quiz_date);
        txtDate = (TextView) findViewById(R.id.tv_send_quiz_date_statc);
        mCiteOne = (TextView) findViewById(R.id.tv_send_quiz_cite_one);
        mCiteTow = findViewById(R.id.send_quiz_cite_tow);
        mButCite = findViewById(R.id.but_send_quiz_cite_tow_title);
        mCiteTowBoby =(TextView) findViewById(R.id.tv_send_quiz_cite_tow_title);
        mCiteOne.setOnClickListener(this);
        mCiteTow.setOnClickListener(this);

        rewardpointsFanCount = (TextView) findViewById(R.id.send_quiz_rewardpoints_fan_count);
        rewardpointsOneView = findViewById(R.id.send_quiz_rewardpoints_fan_view);
        rewardpointsView = findViewById(R.id.send_quiz_rewardpoints);
        editRewardpointsView = findViewById(R.id.send_quiz_rewardpoints_edit_show);
        rewardpointsSelect =(ImageView) findViewById(R.id.send_quiz_rewardpoints_select);
        rewardpointsCount =(TextView) findViewById(R.id.send_quiz_rewardpoints_count);
        rewardpointsEditCount =(TextView) findViewById(R.id.send_quiz_rewardpoints_count_tow);
        rewardEdit=(EditText) findViewById(R.id.send_quiz_rewardpoints_edit);

        topView =findViewById(R.id.send_quiz_top);
        topSelect =(ImageView) findViewById(R.id.send_quiz_top_select);

        rewardpointsView.setOnClickListener(this);
        topView.setOnClickListener(this);

        findViewById(R.id.but_send_quiz_send).setOnClickListener(this);

        // Mirrors the typed reward into rewardpointsFanCount; empty text or text starting with "0"
        // hides it, so "50" is shown and "050" is not.
        rewardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                String se = s.toString();
                if (TextUtils.isEmpty(se)||se.startsWith("0")) {
                    rewardpointsFanCount.setVisibility(View.INVISIBLE);
                }else {
                    rewardpointsFanCount.setVisibility(View.VISIBLE);
                    rewardpointsFanCount.setText(se);
                }
            }
        });

        contextEdit = (EditText) findViewById(R.id.et_content_quiz_send);
        findViewById(R.id.but_hlep_fei).setOnClickListener(this);
        findViewById(R.id.but_hlep_buy_top).setOnClickListener(this);

        // 初始化下面的自定义键盘
        searCompleteEdit = (AutoCompleteTextView) findViewById(R.id.complete_send_quiz_stock);
        adapter = new SearchSendCuldAdapter(this, R.layout.search_list_item, mList);
        searCompleteEdit.setAdapter(adapter);

        // The custom stock keyboard opens at start only when no stock came in with the launch.
        keyboardUtli = new MyKeyboardUtli(this, searCompleteEdit, R.id.kayboard_send_quiz_view);
        if (TextUtils.isEmpty(stockon)) {
            keyboardUtli.show();
            keyboardUtli.editTextShowKeyboard();
        }
        keyboardUtli.editTextHideKeyboard(contextEdit);
        keyboardUtli.editTextHideKeyboard(rewardEdit);

        // A picked suggestion writes code, full-width space and name into the field and stores
        // them, then refreshes the clue count for the new stock; editing the text afterwards
        // breaks the match postSendQuiz needs until a suggestion is picked again.
        searCompleteEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                StockInfo info =adapter.getItem(position);
                if (info != null) {
                    String txt = info.getStockno()+"　"+info.getStockname();
                    searCompleteEdit.setText(txt);
                    searCompleteEdit.setSelection(txt.length());
                    stockon = info.getStockno();
                    stockname = info.getStockname();
                    postStockClueCount(stockon);
                }else {
                    stockon = "";
                    showCustomToast("股票号获取失败");
                }

            }
        });

        // Built once and reused; its choices come back through paiZhao and bandiZhao.
        this.photoDialog = new PhotoDialog(this, this).creates();

        mGridView = (GridView) findViewById(R.id.gv_selected_pic_quiz_send);
        mData = new ArrayList<Uri>();
        mAdapter = new SelectedPicAdapter(this, mData);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * Returns whether a stock code is set, and shows a toast as a side effect when it is not.
     */
    private boolean isStockName(){
        boolean b=false;
        if (!TextUtils.isEmpty(stockon)) {
            b=true;
        }else {
            b=false;
            showCustomToast("请输入股票代码");
        }
        return b;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below mData.size() are existing pictures and open the editor; any other
        // position is treated as the add slot.
        if (position < mData.size()) {//编辑图片
            Intent it = new Intent(this, EditPicActivity.class);
            it.setData(mData.get(position));
            startActivityForResult(it, EDIT_PIC_REQUEST);
            mSelectedPos = position;
        } else {
            // With six pictures attached the add slot only shows a toast, which keeps the list at
            // six or fewer.
            if (mData.size() == 6) {
                showCustomToast("图片不能多于6张");
            } else {
                photoDialog.show();
            }
        }
    }

    @Override
    public void paiZhao() {
        // The path is stored before the dialog closes so the CAMERA_REQUEST_GALLERY result can add
        // that file.
        mTakPicFile = IntentUtil.gotoTakePic(this, CAMERA_REQUEST_GALLERY);
        photoDialog.dismiss();
    }

    @Override
    public void bandiZhao() {
        // The chosen image comes back under PHOTO_REQUEST_GALLERY with its URI in the result data.
        IntentUtil.gotoGarrey(this, PHOTO_REQUEST_GALLERY);
        photoDialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts a countdown of Util.getTimeMidday() milliseconds each time the screen becomes
        // visible; a top-slot countdown cancelled in onStop is replaced by this one.
        nowDate = new MyCount(Util.getTimeMidday(), 1000);
        nowDate.start();
        mDate.setVisibility(View.VISIBLE);
        txtDate.setText("离下次开放还有 ");
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here stops ticks from updating the label while the screen is hidden.
        if (nowDate != null) {
            nowDate.cancel();
        }
        if (mLoadingDialog.isShowing()) {
            dimissLoading();
        }
        // Asks managerTan to end requests registered under this class's name.
        this.managerTan.endRequest(getClass().getName());
    }
    private void setTitle() {
        setBarTitle("调研提问");
        setBarBackListener(this);
        findViewById(R.id.title_line).setVisibility(View.VISIBLE);
        // Passing this makes the right-hand text's clicks arrive in onClick as R.id.rightText.
        setBarRightText(this, "邀请股友", getResources().getColor(R.color.orange_color));
        rightText = (TextView) findViewById(R.id.rightText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Leaving while holding a slot first asks for confirmation; cancelling in that
                // dialog posts type 2 to give the slot up.
                if (isTop) {
                    tostDialog =showWarmingDialog("取消此次提问同时失去置顶名额（积分将返还）",R.string.dialog_6, R.string.dialog_5, this, true);
                }else {
                    finish();
                }
                break;
            case R.id.tv_send_quiz_cite_one:case R.id.send_quiz_cite_tow:
                // Opens the clue picker only when no citation is locked.
                if (!isClew) {
                    getIntentInvite(false);
                }
                break;
            case R.id.send_quiz_rewardpoints:
                // Toggles the reward editor; closing it also clears the text so the watcher hides
                // the mirrored count.
                if (isShowEdit) {
                    isShowEdit =false;
                    editRewardpointsView.setVisibility(View.GONE);
                    rewardpointsSelect.setImageResource(R.drawable.icon_point_not);
                    rewardpointsOneView.setVisibility(View.VISIBLE);
                    rewardEdit.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the system keyboard rather than setting a fixed state,
                    // so both branches use the same call.
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); //切换软键盘显示

                }else {
                    isShowEdit =true;
                    editRewardpointsView.setVisibility(View.VISIBLE);
                    rewardpointsSelect.setImageResource(R.drawable.icon_point_act);
                    rewardpointsOneView.setVisibility(View.INVISIBLE);
                    rewardEdit.setFocusable(true);
                    rewardEdit.setFocusableInTouchMode(true);
                    rewardEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); //切换软键盘显示
                    // Hides the custom stock keyboard so it does not sit over the reward input.
                    if (keyboardUtli.isShowing()) {
                        keyboardUtli.hide();
                    }
                }
                break;
            case R.id.but_hlep_fei:
                tostDialog=showWarmingDialog(getString(R.string.send_quiz_1), "悬赏积分说明", 2, this);
                break;
            case R.id.send_quiz_top:
                // With a slot held and a stock entered, tapping asks to confirm cancellation;
                // otherwise it requests a slot with type 1.
                if (isTop&&isStockName()) {
                    tostDialog=showWarmingDialog("取消此次提问同时失去置顶名额（积分将返还）",R.string.dialog_6, R.string.dialog_5, this, true);
                }else {
                    postBuyTop(1);
                }
                break;
            case R.id.but_hlep_buy_top:
                tostDialog=showWarmingDialog(getString(R.string.send_quiz_2), "首页置顶说明", 2, this);
                break;
            case R.id.but_send_quiz_send:
                postSendQuiz();
                break;
            case R.id.rightText:
                getIntentInvite(true);
                break;
            case R.id.btn_cancle_dialog:
                // Cancel in the confirmation dialog posts type 2; buyTopResponse(2) then clears
                // isTop on success.
                if (tostDialog != null) {
                    tostDialog.dismiss();
                }
                postBuyTop(2);
                break;
            case R.id.btn_ok_dialog:
                if (tostDialog != null) {
                    tostDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * isIntent true opens the invite list (type 0) with the current selection; false opens the
     * clue list (type 1) with the stock name. Both need a stock code first.
     */
    private void getIntentInvite(boolean isIntent){
        if (!TextUtils.isEmpty(stockon)) {
            Intent intent =new Intent(SendQuizActivity.this,InviteActivity.class);
            intent.putExtra("stockno", stockon);
            if (isIntent) {
                intent.putExtra("type", 0);
                if (listSelect != null && listSelect.size()>0) {
                    // listSelect is only assigned from an ArrayList result, so the cast to
                    // Serializable holds.
                    intent.putExtra("entity", (Serializable)listSelect);
                }
                startActivityForResult(intent, guYouId);
            }else {
                isClew=false;
                intent.putExtra("type", 1);
                intent.putExtra("stockname", stockname);
                startActivityForResult(intent, clewId);
            }
        }else {
            showCustomToast("请填写要提问股票");
        }

    }
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Invite and clue results are handled first, then picture results; their request codes
        // differ, so at most one branch acts.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == guYouId) {
            if (resultCode == RESULT_OK) {
                // Replaces the whole selection; three chosen users make the label show a count of
                // 3.
                this.listSelect =(ArrayList<StockFriendBean>) data.getSerializableExtra("entity");
                if (listSelect != null) {
                    rightText.setText("已邀请"+listSelect.size()+"人");
                }
            }
        }
        if (requestCode == clewId ) {
            if (resultCode == RESULT_OK) {
                // The picked clue replaces the shown one; isClew stays false here, so the cite
                // rows can still be tapped to pick another.
                titleClew =  data.getStringExtra("clewtitle");
                collectsId = data.getIntExtra("clewid", 0);
                mCiteTow.setVisibility(View.VISIBLE);
                mCiteOne.setVisibility(View.GONE);
                mCiteTowBoby.setText("引用线索："+titleClew);
            }
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_GALLERY:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (null != uri) {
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
                        String action = data.getStringExtra("edit");
                        // Only a "del" answer changes the list, removing the picture at
                        // mSelectedPos recorded by onItemClick.
                        if (action.equals("del")) {
                            mData.remove(mSelectedPos);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case CAMERA_REQUEST_GALLERY:
                    // The camera result brings no URI, so the path remembered in mTakPicFile is
                    // turned into a file URI; clearing it stops a later result from adding the
                    // same file again.
                    if (!TextUtils.isEmpty(mTakPicFile)) {
                        mData.add(Uri.parse("file:///" + mTakPicFile));
                        mAdapter.notifyDataSetChanged();
                        mTakPicFile = "";
                        break;
                    } else {
                        showCustomToast(R.string.image_not_data);
                    }
                    break;
            }
        }
    }

    private void postStockClueCount(String stockno){
        // A false return means the request was not sent, so a network toast shows instead of the
        // loading dialog; postBuyTop and postSendQuiz follow the same pattern.
        if (!this.managerTan.postStockClueCount(this, stockno,StockClueCountResponse(), errorListener())) {
            showCustomToast(R.string.NET_NOT_TEXT);
        } else if (!mLoadingDialog.isShowing()) {
            showLoading();
        }
    }
    private Response.Listener<JSONObject> StockClueCountResponse(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                if (mLoadingDialog.isShowing()) {
                    dimissLoading();
                }
                try {
                    String status = json.getString("status");
                    // A status ending in "001" counts as success; any other status leaves the
                    // views unchanged.
                    if (status.endsWith("001")) {
                        int cluecount = json.getInt("cluecount");
                        // The count row appears only when clues exist and none is locked; with
                        // zero clues both cite views hide, unless a citation is locked.
                        if (cluecount > 0&& !isClew) {
                            mCiteOne.setVisibility(View.VISIBLE);
                            mCiteTow.setVisibility(View.GONE);
                            mCiteOne.setText("*该股当前有"+cluecount+"线索，查看并引用线索提问>>");
                        }else{
                            if (!isClew) {
                                mCiteOne.setVisibility(View.GONE);
                                mCiteTow.setVisibility(View.GONE);
                            }
                        }
                        // The user's score goes to both the plain and the editor label so either
                        // shows the same value.
                        int fan = json.getInt("userscore");
                        rewardpointsCount.setText(String.valueOf(fan));
                        rewardpointsEditCount.setText(String.valueOf(fan));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
    private void postBuyTop(int type){
        // type 1 buys a slot and type 2 cancels one; the same type is captured by buyTopResponse
        // so the result is read the right way.
        if (!this.managerTan.postBuyTop(this, type, buyTopResponse(type), errorListener())) {
            showCustomToast(R.string.NET_NOT_TEXT);
        } else if (!mLoadingDialog.isShowing()) {
            showLoading();
        }
    }


    private Response.Listener<JSONObject> buyTopResponse(final int i){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                if (mLoadingDialog.isShowing()) {
                    dimissLoading();
                }
                try {
                    String status = json.getString("status");
                    if (status.endsWith("001")) {
                        //description 说明  购买结果  1还没开始  2已经满名额   3积分不足   4购买成功
                        int description =Integer.valueOf(json.getString("description"));
                        showDialogBuyTop(description,i);
                    } else {
                        showCustomToast("系统异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
    /**
     * Codes 1 to 3 only show a message; code 4 applies the buy or cancel according to i, and other
     * codes do nothing.
     */
    private void showDialogBuyTop(int description,int i){
        switch (description) {
            case 1:
                showCustomToast4("尚未开始！", "还没到抢位时间，请耐心等待~");
                break;
            case 2:
                showCustomToast4("名额已满！", "名额已满，明天请早~");
                break;
            case 3:
                showCustomToast4("积分不足", "当前积分不足100分，努力攒分吧~");
                break;
            case 4:
                //抢位成功
                if (i==1) {
                    isTop=true;
                    topSelect.setImageResource(R.drawable.icon_point_act);
                    tostDialog =showWarmingDialog("已经扣除100积分，次日生效。", "", 1, this);
                    // The old countdown is cancelled before the new one so only one timer writes
                    // mDate; 10*60*1000 = 600000 ms, under an hour, so it shows as mm:ss starting
                    // at 10:00.
                    if (nowDate != null) {
                        nowDate.cancel();
                    }
                    nowDate = new MyCount(10*60*1000, 1000);
                    nowDate.start();
                    txtDate.setText("请尽快提交，距离失效还有 ");
                }else {
                    isTop=false;
                    topSelect.setImageResource(R.drawable.icon_point_not);
                    showCustomToast("取消置顶成功");
                }

                break;
            default:
                break;
        }
    }
    //提交调研提问
    private void postSendQuiz(){
        String content = contextEdit.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            showCustomToast("内容不能为空");
        }else {
            if (!TextUtils.isEmpty(searCompleteEdit.getText().toString())) {
                if (!TextUtils.isEmpty(stockon) && searCompleteEdit.getText().toString().equals(stockon + "　" + stockname)) {
                    String images ="";
                    // Each picture is decoded, encoded and recycled in turn; the strings are
                    // joined with ";" and no trailing separator, so three pictures give "a;b;c"
                    // and none give "".
                    for (int i = 0; i < mData.size(); i++) {
                        Bitmap bm = BitmapUtil.readBitmapFromUri(this,mData.get(i));
                        if (i != mData.size()-1) {
                            images +=ImageUtil.bitmapToString(bm)+";";
                        }else {
                            images +=ImageUtil.bitmapToString(bm);
                        }
                        bm.recycle();
                    }
                    String questionforuser ="";
                    // User ids are joined with commas, e.g. ids 7 and 12 give "7,12"; with no
                    // invitees the value stays "".
                    if (listSelect !=null && listSelect.size()>0) {
                        for (int i = 0; i < listSelect.size(); i++) {
                            if (i==0) {
                                questionforuser =String.valueOf(listSelect.get(i).getUserid());
                            }else {
                                questionforuser += ","+String.valueOf(listSelect.get(i).getUserid());
                            }
                        }
                    }
                    String rewardpoints = rewardEdit.getText().toString();
                    // The reward is sent only while the editor is open and holds text; otherwise
                    // "" is sent.
                    if (TextUtils.isEmpty(rewardpoints)||!isShowEdit) {
                        rewardpoints ="";
                    }
                    String mac = Util.getAddressMac(this);
                    // findFinish is passed so the loading dialog closes when the request finishes.
                    if (!this.managerTan.postPublishqueStion(this, stockon, communityId, collectsId, questionforuser,rewardpoints, content, images, mac, sendQuizResponse(), errorListener(),findFinish())) {
                        showCustomToast(R.string.NET_NOT_TEXT);
                    } else if (!mLoadingDialog.isShowing()) {
                        showLoading();
                    }
                }else {
                    showCustomToast("请输入股票代码，点击检索股票码");
                }

            }else {
                showCustomToast("股票代码不能为空");
            }
        }
    }
    @Override
    protected Response.ErrorListener errorListener() {
        if (mLoadingDialog.isShowing()) {
            dimissLoading();
        }
        return super.errorListener();
    }
    private Response.Listener<JSONObject> sendQuizResponse(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                if (mLoadingDialog.isShowing()) {
                    dimissLoading();
                }
                try {
                    // description is read before the status check, so a response without it lands
                    // in the JSONException catch.
                    String status = json.getString("status");
                    String description = json.getString("description");
                    //status	状态码
                    if (status.endsWith("001")) {
                        showCustomToast("提交成功");
                        setResult(RESULT_OK);
                        finish();
                    }else if (!TextUtils.isEmpty(description)) {
                        showCustomToast(description);
                    }else{
                        showCustomToast("提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
    private Response.FinishListener findFinish(){
        return new Response.FinishListener() {
            @Override
            public void onFinish() {
                if (mLoadingDialog.isShowing()) {
                    dimissLoading();
                }
            }
        };
    }

    /**
     * Ticks once per second, writing the remaining time into mDate; onFinish either ends a held
     * slot or marks the opening as reached.
     */
    class MyCount extends CountDownTimer {
        private SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        private SimpleDateFormat df2 = new SimpleDateFormat("mm:ss");

        /**
         * @param millisInFuture
         *      The number of millis in the future from the call to {@link #start()}
         *      until the countdown is done and {@link #onFinish()} is called.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            df2.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String time = null;
            Date date = new Date(millisUntilFinished);
            // Over one hour (3600000 ms) shows HH:mm:ss, otherwise mm:ss. The Date is built from a
            // duration, so both formatters use UTC to keep any zone offset out of the shown time.
            if (millisUntilFinished > 3600000) {
                // Example: 5400000 ms left (90 minutes) formats as 01:30:00, and 600000 ms formats
                // as 10:00.
                time = df.format(date);
            } else {
                time = df2.format(date);
            }
            mDate.setText(time);
        }

        @Override
        public void onFinish() {
            // A held slot's window has run out: the slot is dropped and the countdown to the next
            // opening starts again; otherwise the opening has arrived, so the time label hides.
            if (isTop) {
                nowDate = new MyCount(Util.getTimeMidday(), 1000);
                nowDate.start();
                mDate.setVisibility(View.VISIBLE);
                txtDate.setText("离下次开放还有 ");
                isTop =false;
            }else {
                mDate.setVisibility(View.INVISIBLE);
                txtDate.setText("现在开放申请！");
            }
        }
    }
}
