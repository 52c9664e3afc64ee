/*
 * Callbacks through which SendMsgHelper hands on the input bar's actions: sending, keyboard focus,
 * picture picking, voice press and release, and reply removal.
 */
package com.cyleza.widget.sendmsg;

import android.widget.EditText;

/**
 * 评论输入条（SendMsgHelper）的回调
 */
public interface OnSendMsgListener {
	void onSendMsg(String msg);

	void onShowKeyBoard(boolean isShow, EditText editText);

	void onGetPic();

	void onTakePic();

	void onVoiceDown();

	void onVoiceUp();

	void onDelFeedback();

	void gotoSendPointCommentPage();
}
