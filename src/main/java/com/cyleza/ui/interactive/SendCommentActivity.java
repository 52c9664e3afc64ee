/*
 * Lets the user write a new comment or a reply to an existing comment, attach pictures, and post
 * it to the server. onCreate reads its settings from the saved state or the launching intent, then
 * initView builds the screen according to isType: invited friends' avatars, a stock search field
 * with a custom keyboard, or a reply prefix. Tapping send goes to sendComment when mCommentid is
 * -1 and to sendFeedbackComment otherwise. Each of these encodes the pictures in mData into one
 * ";"-joined string and sends the request through HttpManagerTan. On status "001" the listener
 * returns RESULT_OK and closes the screen. mData is shared by the picture grid adapter,
 * onActivityResult and both senders, and mTakPicFile carries a pending camera path across
 * recreation.
 */
package com.cyleza.ui.interactive;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.cyleza.R;
import com.cyleza.adapter.SearchSendCuldAdapter;
import com.cyleza.adapter.analyse.SelectedPicAdapter;
import com.cyleza.data.StockFriendBean;
import com.cyleza.entity.StockInfo;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.image.RoundImageView;
import com.cyleza.kayboard.MyKeyboardUtli;
import com.cyleza.ui.BaseActivity;
import com.cyleza.utils.BitmapUtil;
import com.cyleza.utils.ComparatorCommentCount;
import com.cyleza.utils.ImageUtil;
import com.cyleza.utils.IntentUtil;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.StatusJsonUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.PhotoDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for the picture grid, the PhotoDialog camera and gallery callbacks,
 * and the send, title-bar and warning-dialog buttons.
 */
public class SendCommentActivity extends BaseActivity implements AdapterView.OnItemClickListener, PhotoDialog.onPhotoClick, View.OnClickListener {

	private EditText mEtMsg;
	private GridView mGridView;
	/**
	 * Backing list of mAdapter, so every change must be followed by notifyDataSetChanged; grid
	 * positions at or beyond its size open the photo source dialog instead.
	 */
	private List<Uri> mData;
	private SelectedPicAdapter mAdapter;
	/**
	 * Index of the picture handed to EditPicActivity; when that activity returns "del", this entry
	 * is removed.
	 */
	private int mSelectedPos;

	private int mAbnormalid;
	private String mStockno;
	private int mReasonid;

	private HttpManagerTan httpManagerTan;

	private static final String TAG = SendCommentActivity.class.getSimpleName();

	// 添加Activity结果
	private static final int PHOTO_REQUEST_GALLERY = 1;// 从相册中选择
	private static final int EDIT_PIC_REQUEST = 2;
	private static final int CAMERA_REQUEST_GALLERY = 3;// 相机拍照

	/**
	 * -1 means a new comment; any other value makes the send button post a reply to this comment
	 * id.
	 */
	private int mCommentid = -1;
	private String returnName;
	/**
	 * HTML of the reply prefix, kept so the TextWatcher can rebuild the prefix after the user
	 * damages it.
	 */
	private StringBuilder source;
	private InputMethodManager inputMethodManager;

	private SearchSendCuldAdapter adapter;

	private List<StockInfo> mList = new ArrayList<StockInfo>();
	/**
	 * Row last picked from the stock search list; type 2 sends only when the field text still
	 * matches this row.
	 */
	private StockInfo infoStock;
	private MyKeyboardUtli keyboardUtli;
	private LinearLayout layoutGoput;
	private List<StockFriendBean> invitedFriends;
	/**
	 * Plain text of the rendered prefix; its length is where the editor text is split into prefix
	 * and body.
	 */
	private String replyPrefix;
	private DisplayImageOptions options;
	private int mIsquestion;
	private int mObjecttype;
	private int mObjectid;
	private String mQuestionforuser = "";
	private Dialog dialog;
	private PhotoDialog photoDialog;
	/**
	 * 1 shows the invited friends, 2 requires a picked stock and at least 15 characters, and any
	 * other value gives a plain comment or a reply.
	 */
	private int isType = 0;
	private String mStockname;

	private AutoCompleteTextView searCompleteEdit;
	/**
	 * Last accepted body text after the reply prefix, restored when an edit touches the prefix.
	 */
	private String mFeedback;

	/**
	 * Path of the camera capture in progress; it is saved in the instance state so a result that
	 * arrives after the activity is recreated can still find the file.
	 */
	public String mTakPicFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_send_comment);
		// The saved bundle holds the same keys as the intent extras because onSaveInstanceState
		// copies them in.
		if (savedInstanceState != null) {
			getDataFromIntent(savedInstanceState);
		} else {
			getDataFromIntent(getIntent().getExtras());
		}
		initTitle();
		initView();
		// Runs after initView because mData and mAdapter are created there; clearing first drops
		// the intent picture that initView added, so it is not listed twice.
		if (savedInstanceState != null) {
			ArrayList<Uri> savedPics = savedInstanceState.getParcelableArrayList("mData");
			if (savedPics != null) {
				mData.clear();
				mData.addAll(savedPics);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copying all extras lets getDataFromIntent rebuild every field from the saved bundle
		// alone.
		if (getIntent().getExtras() != null) {
			outState.putAll(getIntent().getExtras());
		}
		outState.putString("mTakPicFile", mTakPicFile);
		outState.putParcelableArrayList("mData", new ArrayList<Uri>(mData));
	}

	/**
	 * Fills the fields from a bundle, using defaults for missing keys; for example, a bundle
	 * without "commentid" leaves -1 and selects the new-comment path. A null bundle leaves every
	 * field untouched.
	 */
	private void getDataFromIntent(Bundle it) {
		if (it != null) {
			mAbnormalid = it.getInt("abnormalid", -1);
			mStockno = it.getString("stockno", "");
			mCommentid = it.getInt("commentid", -1);
			mStockname = it.getString("stockname", "");
			mReasonid = it.getInt("reasonid", -1);
			isType = it.getInt("type", 0);
			returnName = it.getString("returnname", "");
			mObjecttype = it.getInt("objecttype", 0);
			mObjectid = it.getInt("objectid", 0);
			mIsquestion = it.getInt("isquestion", 0);
			mQuestionforuser = it.getString("questionforuser", "");
			invitedFriends = (ArrayList<StockFriendBean>) it.getSerializable("entity");
			// Sorting only matters for two or more friends; the order decides which four avatars
			// addFriend shows.
			if (invitedFriends != null && invitedFriends.size() > 1) {
				Collections.sort(invitedFriends, new ComparatorCommentCount(0));
			}
			mTakPicFile = it.getString("mTakPicFile", "");
		}
	}

	private void initView() {
		// Display options for the avatar images loaded in addFriend, with the default head shown
		// while loading or for an empty URI.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaulthead).showImageForEmptyUri(R.drawable.defaulthead).cacheInMemory(true).cacheOnDisk(true).build();
		photoDialog = new PhotoDialog(this, this).creates();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		httpManagerTan = HttpManagerTan.getHttpManagerTan();
		mEtMsg = (EditText) findViewById(R.id.et_content_send);
		mGridView = (GridView) findViewById(R.id.gv_selected_pic_send);
		mData = new ArrayList<Uri>();
		// 评论列表的输入条里选的图片
		if (getIntent().getData() != null) {
			mData.add(getIntent().getData());
		}
		mAdapter = new SelectedPicAdapter(this, mData);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		searCompleteEdit = (AutoCompleteTextView) findViewById(R.id.complete_send_culd_stock);
		adapter = new SearchSendCuldAdapter(this, R.layout.search_list_item, mList);
		searCompleteEdit.setAdapter(adapter);

		keyboardUtli = new MyKeyboardUtli(this, searCompleteEdit, R.id.kayboard_send_culd_view);
		keyboardUtli.editTextShowKeyboard();

		searCompleteEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row tap only counts once infoStock is set; text typed by hand without picking
				// a row leaves infoStock unchanged, and sendComment refuses text that is not the pick.
				StockInfo info = adapter.getItem(position);
				if (info != null) {
					String txt = info.getStockno() + "/" + info.getStockname();
					searCompleteEdit.setText(txt);
					searCompleteEdit.setSelection(txt.length());
					infoStock = info;
				} else {
					infoStock = null;
					showCustomToast("股票号获取失败");
				}
			}
		});

		// Returning false lets the EditText handle the touch as usual; the listener only closes
		// the custom stock keyboard so the system keyboard can take over.
		mEtMsg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (keyboardUtli.isShowing()) {
					keyboardUtli.hide();
				}
				return false;
			}
		});

		mEtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (keyboardUtli.isShowing()) {
						keyboardUtli.hide();
					}
					mEtMsg.setSelection(mEtMsg.getText().length());
				}
			}
		});
		layoutGoput = (LinearLayout) findViewById(R.id.guput_comment_user);
		findViewById(R.id.tv_send_comment).setOnClickListener(this);
		inputMethodManager.showSoftInput(mEtMsg, InputMethodManager.SHOW_IMPLICIT);
		// Chooses the screen mode: type 1 shows the friend strip, type 2 shows the stock picker
		// with the custom keyboard already open.
		switch (isType) {
		case 1:
			findViewById(R.id.gupop_comment).setVisibility(View.VISIBLE);
			addFriend();
			mEtMsg.setHint(getString(R.string.send_culd_7));
			break;
		case 2:
			findViewById(R.id.linear_send_show_stock).setVisibility(View.VISIBLE);
			if (!keyboardUtli.isShowing()) {
				keyboardUtli.show();
			}
			break;
		default:
			// setEditHiti also sets replyPrefix; sendFeedbackComment relies on this, and it runs
			// whenever mCommentid is not -1.
			if (mCommentid != -1) {
				if (!TextUtils.isEmpty(returnName)) {
					setEditHiti(returnName);
				} else {
					setEditHiti("");
				}
			}
			break;
		}
		// 输入条里已输入的文字
		if (getIntent().getStringExtra("comment") != null) {
			mEtMsg.append(getIntent().getStringExtra("comment"));
		}
		// The explanation dialog is built once, hidden. The title's right text shows it and
		// btn_ok_dialog dismisses it, both through onClick.
		dialog = showWarmingDialog(getString(R.string.integral_3), "确定", this, false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		if (keyboardUtli.isShowing()) {
			keyboardUtli.hide();
		} else {
			super.onBackPressed();
		}
	}

	private void setEditHiti(String name) {
		source = new StringBuilder();
		source.append("回复");
		source.append("<font color='#f1693a'>");
		source.append("@" + name);
		source.append("</font>");
		source.append(": ");
		mEtMsg.setText(Html.fromHtml(source.toString()));
		replyPrefix = mEtMsg.getText().toString();
		mEtMsg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Deleting into the prefix resets the text to the prefix alone and puts the cursor
				// after it. For example, with a 9-character prefix, text shrinking to 8 characters
				// goes back to the 9-character prefix with the cursor at 9. The setText call runs
				// this watcher again; that nested pass sees an exact prefix and sets mFeedback to
				// "".
				if (s.length() < replyPrefix.length()) {
					mEtMsg.setText(Html.fromHtml(source.toString()));
					mEtMsg.setSelection(replyPrefix.length());
				} else {
					String tempName = s.toString();
					// Reached only when the text is at least as long as the prefix, so both
					// substrings stay in bounds; typedPrefix is the would-be prefix, typedBody whatever
					// follows it.
					String typedPrefix = tempName.substring(0, replyPrefix.length());
					String typedBody = tempName.substring(replyPrefix.length(), tempName.length());
					if (s.length() > replyPrefix.length()) {
						// Typing inside the prefix keeps the length but changes typedPrefix; the prefix
						// is rebuilt with the last accepted body (mFeedback) and that body is kept
						// as the new value.
						if (!typedPrefix.equals(replyPrefix)) {
							mEtMsg.setText(Html.fromHtml(source.toString() + mFeedback));
							mEtMsg.setSelection(replyPrefix.length() + mFeedback.length());
							typedBody = mFeedback;
						}
					}
					// When the text is exactly the prefix length, typedBody is "" and mFeedback is
					// cleared.
					mFeedback = typedBody;
				}
			}
		});
	}

	/**
	 * Shows at most four 55dp round avatars with 5dp margins. For example, 6 friends give four
	 * avatars followed by a "···" label, while 4 friends give four avatars and no label.
	 */
	private void addFriend() {
		if (invitedFriends != null) {
			if (invitedFriends.size() > 4) {
				for (int i = 0; i < 4; i++) {
					RoundImageView imageView = new RoundImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(this, 55), Util.dip2px(this, 55));
					params.bottomMargin = Util.dip2px(this, 5);
					params.leftMargin = Util.dip2px(this, 5);
					params.rightMargin = Util.dip2px(this, 5);
					params.topMargin = Util.dip2px(this, 5);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setLayoutParams(params);
					imageLoader.displayImage(invitedFriends.get(i).getUserimg(), imageView, options);
					layoutGoput.addView(imageView);
				}
				TextView textView = new TextView(this);
				LinearLayout.LayoutParams paText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				textView.setText("···");
				textView.setTextColor(getResources().getColor(R.color.black_color));
				textView.setLayoutParams(paText);
				layoutGoput.addView(textView);
			} else {
				for (int i = 0; i < invitedFriends.size(); i++) {
					RoundImageView imageView = new RoundImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(this, 55), Util.dip2px(this, 55));
					params.bottomMargin = Util.dip2px(this, 5);
					params.leftMargin = Util.dip2px(this, 5);
					params.rightMargin = Util.dip2px(this, 5);
					params.topMargin = Util.dip2px(this, 5);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setLayoutParams(params);
					imageLoader.displayImage(invitedFriends.get(i).getUserimg(), imageView, options);
					layoutGoput.addView(imageView);
				}
			}
		}
	}

	/**
	 * Posts a reply to mCommentid. Text containing "@" is treated as starting with the reply
	 * prefix, which is cut off by length: with a 9-character prefix and 14 characters after
	 * trimming, the last 5 characters are sent.
	 */
	private void sendFeedbackComment() {
		String comment = mEtMsg.getText().toString().trim();
		if (comment.contains("@")) {
			// trimming may leave only part of the reply prefix when nothing was typed
			comment = comment.length() > replyPrefix.length() ? comment.substring(replyPrefix.length(), comment.length()) : "";
		}
		if (!TextUtils.isEmpty(comment)) {
			String images = "";
			// Each picture is read as a bitmap and encoded by ImageUtil.bitmapToString, with ";"
			// only between entries. Three pictures give "a;b;c", one picture gives "a" and no
			// pictures give "".
			for (int i = 0; i < mData.size(); i++) {
				Bitmap bm = BitmapUtil.readBitmapFromUri(this, mData.get(i));
				if (i != mData.size() - 1) {
					images = images + ImageUtil.bitmapToString(bm) + ";";
				} else {
					images = images + ImageUtil.bitmapToString(bm);
				}
			}
			// A false return means no request was queued, so no loading indicator is shown and a
			// network warning appears instead.
			if (httpManagerTan.extendComment(this, mCommentid, comment, images, sendFeedbackCommentLisener(), mIsquestion, mObjecttype, mObjectid)) {
				showLoading();
			} else {
				showCustomToast("当前网络不可用，请检查");
			}
		} else {
			showCustomToast("内容不能为空");
		}
	}

	private Response.Listener<JSONObject> sendFeedbackCommentLisener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// Called before the status is parsed, so it also runs when the response lacks
				// "status" and a JSONException follows.
				doSubtractRequestNumber();
				try {
					// Only status "001" closes the screen with RESULT_OK; any other status leaves
					// the text and pictures in place for another try.
					if (StatusJsonUtils.getStatusCode(json.getString("status")).equals("001")) {
						showCustomToast("回复成功");
						inputMethodManager.hideSoftInputFromWindow(mEtMsg.getWindowToken(), 0);
						setResult(RESULT_OK);
						finish();
					} else {
						showCustomToast("回复失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void initTitle() {
		showBackBtn();
		setBarBackListener(this);
		setBarRightText(this, "提问说明", getResources().getColor(R.color.orange_color));
		setBarTitle(R.string.Send_Comment_2);
		setBackBtnIco(R.drawable.back_icon);
		setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
		setTitleTxtColor(getResources().getColor(R.color.th_color));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < mData.size()) {
			Intent it = new Intent(this, EditPicActivity.class);
			it.setData(mData.get(position));
			// mSelectedPos is read in onActivityResult, which only runs after this method returns,
			// so setting it after the launch is enough.
			startActivityForResult(it, EDIT_PIC_REQUEST);
			mSelectedPos = position;
		} else {
			photoDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored; after a cancelled capture, mTakPicFile keeps
		// its old path.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_GALLERY:
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						mData.add(uri);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case EDIT_PIC_REQUEST:
				if (data != null) {
					String opera = data.getStringExtra("edit"); // 编辑的操作
					if (opera.equals("del")) {// 删除图片
						Toast.makeText(this, "删除", Toast.LENGTH_SHORT).show();
						// Removes by index, which is the position recorded when EditPicActivity
						// was opened.
						mData.remove(mSelectedPos);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case CAMERA_REQUEST_GALLERY:
				if (!TextUtils.isEmpty(mTakPicFile)) {
					// The saved path becomes a file URI and is then cleared, so a later camera
					// result cannot add the same file again.
					mData.add(Uri.parse("file:///" + mTakPicFile));
					mAdapter.notifyDataSetChanged();
					mTakPicFile = "";
				} else {
					showCustomToast(R.string.image_not_data);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts a new comment and passes recommandprice through unchanged; onClick always passes "".
	 * For type 2 the field must equal "stockno/stockname" of the picked row, so changing one
	 * character after picking a row blocks sending until a row is picked again.
	 */
	private void sendComment(String recommandprice) {
		if (isType == 2) {
			if (TextUtils.isEmpty(searCompleteEdit.getText().toString())) {
				showCustomToast("股票代码不能为空");
				return;
			} else if (infoStock == null || !searCompleteEdit.getText().toString().equals(infoStock.getStockno() + "/" + infoStock.getStockname())) {
				showCustomToast("请输入股票代码，点击检索股票码");
				return;
			} else {
				mStockno = infoStock.getStockno();
			}
		}
		String comment = mEtMsg.getText().toString().trim();
		if (TextUtils.isEmpty(comment)) {
			showCustomToast("内容不能为空");
		} else if (isType == 2 && comment.length() < 15) {
			showCustomToast("文字不能少于十五个字数");
		} else {
			String images = "";
			for (int i = 0; i < mData.size(); i++) {
				Bitmap bm = BitmapUtil.readBitmapFromUri(this, mData.get(i));
				if (i != mData.size() - 1) {
					images = images + ImageUtil.bitmapToString(bm) + ";";
				} else {
					images = images + ImageUtil.bitmapToString(bm);
				}
			}
			LogUtils.d("评论内容", "评论内容:" + comment);
			// As in sendFeedbackComment, the loading indicator is shown only when the request was
			// queued.
			if (httpManagerTan.commentOneStock(this, mAbnormalid, mStockno, mReasonid, recommandprice, comment, images, sendCommentLisener(), mObjecttype, mObjectid, mIsquestion, mQuestionforuser)) {
				showLoading();
			} else {
				showCustomToast("当前网络不可用，请检查");
			}
		}
	}

	private Response.Listener<JSONObject> sendCommentLisener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// Runs before the status check, so it also runs when parsing throws.
				doSubtractRequestNumber();
				try {
					if (StatusJsonUtils.getStatusCode(json.getString("status")).equals("001")) {
						showCustomToast("评论成功");
						inputMethodManager.hideSoftInputFromWindow(mEtMsg.getWindowToken(), 0);
						setResult(RESULT_OK);
						finish();
					} else {
						showCustomToast("评论失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void paiZhao() {
		// The returned capture path is stored now because the camera result carries no data that
		// this activity reads back.
		mTakPicFile = IntentUtil.gotoTakePic(this, CAMERA_REQUEST_GALLERY);
		photoDialog.dismiss();
	}

	@Override
	public void bandiZhao() {
		// The gallery result comes back as PHOTO_REQUEST_GALLERY with the picked URI in the intent
		// data.
		IntentUtil.gotoGarrey(this, PHOTO_REQUEST_GALLERY);
		photoDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Sends a new comment when mCommentid is -1 and a reply otherwise.
		if (v.getId() == R.id.tv_send_comment) {
			if (mCommentid == -1) {
				sendComment("");
			} else {
				sendFeedbackComment();
			}
		} else if (v.getId() == R.id.rightText) {
			if (dialog != null) {
				dialog.show();
			}
		} else if (v.getId() == R.id.btn_ok_dialog) {
			if (dialog != null) {
				dialog.dismiss();
			}
		} else if (v.getId() == R.id.back) {
			if (keyboardUtli.isShowing()) {
				keyboardUtli.hide();
			}
			inputMethodManager.hideSoftInputFromWindow(mEtMsg.getWindowToken(), 0);
			finish();
		}
	}

	@SuppressWarnings("unused")
	private boolean isNumber(String number) {
		Pattern p = Pattern.compile("^(\\d{1,2}\\.\\d{1,2}|\\d{1,2})$");
		Matcher im = p.matcher(number);
		return im.matches() && !number.startsWith("0") && !(number.contains(".") && number.endsWith("0"));
	}

	@SuppressWarnings("unused")
	private void getHttpCount(String stockno) {
		if (httpManagerTan.querynowprice(this, stockno, getHttpCountLisener())) {
			showLoading();
		} else {
			showCustomToast("当前网络不可用，请检查");
		}
	}

	private Response.Listener<JSONObject> getHttpCountLisener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				doSubtractRequestNumber();
				try {
					if (!StatusJsonUtils.getStatusCode(json.getString("status")).equals("001")) {
						showCustomToast("获取价位失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

}
