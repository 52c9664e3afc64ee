/*
 * A dialog anchored to the bottom of the screen with two action buttons and a cancel button. The
 * instance made with the callback constructor acts as a builder: creates() builds a second, themed
 * PhotoDialog, inflates the layout into it and returns it for the caller to show. Click events
 * come back to the builder, which holds the callback and the built dialog.
 */
package com.cyleza.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.cyleza.R;

public class PhotoDialog extends Dialog implements View.OnClickListener {
	private final static String TAG = PhotoDialog.class.getSimpleName();
	public PhotoDialog(Context context, onPhotoClick onck) {
		super(context);
		this.context = context;
		this.photoClick=onck;
	}

	public PhotoDialog(Context context, int theme) {
		super(context, theme);
	}

	private Context context;
	private PhotoDialog dialog;
	private onPhotoClick photoClick;

	/**
	 * Needs the builder constructor, because it reads context. The photo and local buttons route
	 * to photoClick, and cancel dismisses the dialog stored here; calling creates again replaces
	 * that stored dialog.
	 */
	public PhotoDialog creates() {
		dialog = new PhotoDialog(context, R.style.photo_dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.photo_dialog_layout, null);
		layout.findViewById(R.id.but_photo).setOnClickListener(this);
		layout.findViewById(R.id.but_loc).setOnClickListener(this);
		layout.findViewById(R.id.but_clacs).setOnClickListener(this);
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}

	/**
	 * Same build, but the two buttons show the given labels and report to listener, so photoClick
	 * is never called and may be null; cancel still goes to this.onClick.
	 */
	public PhotoDialog creates(String one, String tow, View.OnClickListener listener) {
		// 准备个性化dialog 接口界面对应的控件
		dialog = new PhotoDialog(context, R.style.photo_dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.photo_dialog_layout, null);
		((TextView) layout.findViewById(R.id.but_photo)).setText(one);
		((TextView) layout.findViewById(R.id.but_loc)).setText(tow);
		layout.findViewById(R.id.but_photo).setOnClickListener(listener);
		layout.findViewById(R.id.but_loc).setOnClickListener(listener);
		layout.findViewById(R.id.but_clacs).setOnClickListener(this);
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		//窗口的底部
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}

	public interface onPhotoClick {
		public void paiZhao();// 拍照

		public void bandiZhao();// 本地图标

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_photo:
			photoClick.paiZhao();
			break;
		case R.id.but_loc:
			photoClick.bandiZhao();
			break;
		case R.id.but_clacs:
			// dialog is the one made by creates, so cancel works only after creates has run on
			// this instance.
			dialog.dismiss();
			break;
		}

	}
}
