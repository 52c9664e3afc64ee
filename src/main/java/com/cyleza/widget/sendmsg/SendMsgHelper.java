/*
 * Wires the views of a comment input bar to an OnSendMsgListener. Button clicks and the voice
 * button's press and release become listener calls. Local state only toggles between text and
 * voice input and shows or hides the picture panel and the reply banner. The root must contain
 * every looked-up id, and the listener must be non-null, since it is called without checks.
 */
package com.cyleza.widget.sendmsg;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleza.R;

/**
 * 评论输入条：文字输入与发送、按住说话、选图/拍照面板、“回复某人”提示。
 * 它持有输入条里的 view（布局 layout_send_msg），把用户的操作交给 OnSendMsgListener。
 */
public class SendMsgHelper implements View.OnClickListener, View.OnTouchListener {
	public EditText mInputMsg;
	private View mRoot;
	private Button mBtnVoice;
	private View mLayoutGetPic;
	private View mLayoutFeedback;
	private TextView mTvFeedback;
	private OnSendMsgListener mListener;
	/**
	 * False means the text field shows; true means the hold-to-talk button replaces it.
	 */
	private boolean mIsVoiceMode = false;

	public SendMsgHelper(View root, OnSendMsgListener listener) {
		mRoot = root;
		mListener = listener;
		mInputMsg = (EditText) root.findViewById(R.id.et_input_msg);
		mBtnVoice = (Button) root.findViewById(R.id.btn_voice_record);
		mLayoutGetPic = root.findViewById(R.id.layout_get_pic);
		mLayoutFeedback = root.findViewById(R.id.layout_feedback_info);
		mTvFeedback = (TextView) root.findViewById(R.id.tv_feedback_info);
		root.findViewById(R.id.ib_yuyin).setOnClickListener(this);
		root.findViewById(R.id.ib_add_pic).setOnClickListener(this);
		root.findViewById(R.id.btn_send_msg).setOnClickListener(this);
		root.findViewById(R.id.tv_get_pic).setOnClickListener(this);
		root.findViewById(R.id.tv_take_pic).setOnClickListener(this);
		root.findViewById(R.id.iv_del_feedback).setOnClickListener(this);
		mBtnVoice.setOnTouchListener(this);
		mInputMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Every focus gain or loss of the field is reported, including one caused by
				// showFeedBackInfo.
				mListener.onShowKeyBoard(hasFocus, mInputMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_send_msg) {
			// Passes the raw text, which may be empty; the field is not cleared here.
			mListener.onSendMsg(getInputMsg());
		} else if (id == R.id.ib_yuyin) {
			// 文字与语音输入切换
			mIsVoiceMode = !mIsVoiceMode;
			mBtnVoice.setVisibility(mIsVoiceMode ? View.VISIBLE : View.GONE);
			mInputMsg.setVisibility(mIsVoiceMode ? View.GONE : View.VISIBLE);
			// Asks for the keyboard when returning to text input, and for it to hide when
			// switching to voice.
			mListener.onShowKeyBoard(!mIsVoiceMode, mInputMsg);
		} else if (id == R.id.ib_add_pic) {
			mLayoutGetPic.setVisibility(mLayoutGetPic.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == R.id.tv_get_pic) {
			mListener.onGetPic();
		} else if (id == R.id.tv_take_pic) {
			mListener.onTakePic();
		} else if (id == R.id.iv_del_feedback) {
			hideFeedBackInfo();
			mListener.onDelFeedback();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mListener.onVoiceDown();
			// Consuming the down makes the button receive the later up or cancel, so the release
			// reaches onVoiceUp even when the gesture is cancelled.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mListener.onVoiceUp();
			return true;
		default:
			return false;
		}
	}

	public void setHint(int resId) {
		mInputMsg.setHint(resId);
	}

	/** 显示或隐藏整个输入条 */
	public void show(boolean isShow) {
		mRoot.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void clearInput() {
		mInputMsg.setText("");
	}

	public String getInputMsg() {
		return mInputMsg.getText().toString();
	}

	public void showFeedBackInfo(String author) {
		mTvFeedback.setText("回复 " + author);
		mLayoutFeedback.setVisibility(View.VISIBLE);
		// Focusing the field fires the focus listener, which reports the keyboard as shown if
		// focus moved.
		mInputMsg.requestFocus();
	}

	public void hideFeedBackInfo() {
		// Only hides the banner; the listener hears of a removal only through the delete icon.
		mLayoutFeedback.setVisibility(View.GONE);
	}

	public void hideLayoutGetPic() {
		mLayoutGetPic.setVisibility(View.GONE);
	}
}
