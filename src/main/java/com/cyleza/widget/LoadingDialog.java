/*
 * Two loading dialogs on the loadingDialog style. One inflates a layout whose label is animated
 * with jumping dots; the other shows a different layout and cannot be cancelled by the user.
 */
package com.cyleza.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyleza.R;

public class LoadingDialog extends Dialog {
	private Context mContext;

	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.loading_dialog_txt);
		// Appends animated dots to the loading label before the view becomes the content.
		JumpingBeans.with(tv).appendJumpingDots().build();
		
		setContentView(view);
		mContext = context;
	}
	
	public LoadingDialog(Context context, boolean cache) {
		super(context, R.style.loadingDialog);
		setContentView(R.layout.loding_ceche);
		setCancelable(false);
	}

	public void addAnimation() {
	}
	
	public void clearAnimation(){
	}
}
