/*
 * Carries one list-item event so a shared handler can route it: the action type, which should be
 * one of the TYPE_ constants, the row position, and a number for the fragment the row belongs to.
 */
package com.cyleza.ui.interactive;

/**
 * 列表项事件：赞、操作、聊天、播放语音、回复指定点评
 */
public class EventHandle {

	public static final int TYPE_ZAN = 1;
	public static final int TYPE_HANDLE = 2;
	public static final int TYPE_CHAT_TALK = 3;
	public static final int TYPE_PLAY_VOCIE = 4;
	public static final int TYPE_FEEDBACK = 5;

	private int mWitchFragment;
	private int mType;
	private int mPosition = -1;

	/**
	 * All three values are fixed at construction, and there are no setters.
	 */
	public EventHandle(int type, int position, int witchFragment) {
		this.mType = type;
		this.mPosition = position;
		this.mWitchFragment = witchFragment;
	}

	/**
	 * @return action type
	 */
	public int getType() {
		return mType;
	}

	/**
	 * @return position
	 */
	public int getPos() {
		return mPosition;
	}
	
	
	/**
	 * @return witch fragment position belong
	 */
	public int getWitchFragment(){
		return mWitchFragment;
	}
	
}
