/*
 * A dialog used as a factory: an instance built with the one-argument constructor creates a
 * second, full-screen dialog on the photo_dialog style around a given view, and closes that dialog
 * when the view is clicked. creates must run before setDialogMissionListener, because the listener
 * is attached only when the created dialog exists.
 */
package com.cyleza.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cyleza.R;

public class LeadDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private LeadDialog dialog;

	public LeadDialog(Context context) {
		super(context);
		this.context = context;
	}


	/**
	 * creates builds its dialog from the stored context, which only the one-argument constructor
	 * sets.
	 */
	public LeadDialog(Context context, int theme) {
		super(context, theme);
	}

	public LeadDialog creates(View view){
		dialog = new LeadDialog(context, R.style.photo_dialog);
		view.setOnClickListener(this);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.setCancelable(true);
		// The back key can close the dialog, but touches outside it cannot; a click on the content
		// view closes it through onClick.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void setDialogMissionListener(DialogInterface.OnDismissListener mListener){
		if (dialog != null && mListener != null) {
			dialog.setOnDismissListener(mListener);
		}
	}

	@Override
	public void onClick(View view) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
