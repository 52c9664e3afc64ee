/*
 * Draws a horizontal progress line whose length is progeress/max of the view width.
 */
package com.cyleza.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyleza.R;

public class SignleProgressLine extends View {

	private int color = 0x00000000;
	
	private int progeress = 0;
	private int max = 10;
	private int min = 1;
	
	public SignleProgressLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Outside 1..10 nothing is drawn, so a progress of 0 shows an empty view.
		if(progeress >= min && progeress <= max){
			Paint paint = new Paint();
			// A color of 0 counts as unset and falls back to the bg_color resource.
			paint.setColor(color==0 ? getResources().getColor(
							R.color.bg_color) : color);
			paint.setStrokeCap(Paint.Cap.ROUND); //设置线帽
			paint.setStrokeJoin(Paint.Join.ROUND); //设置线段的连接处
			paint.setDither(true);    //设置防抖动
			paint.setAntiAlias(true);
			paint.setStrokeWidth(10);
			paint.setStyle(Paint.Style.FILL_AND_STROKE); //STROKE为空心...
			canvas.drawARGB(0, 0, 0, 0);//透明背景
			float y = getHeight()/2;
			float rate=(float)progeress/(float)max;
			// A width of 300 and progress 4 give 300*4/10 = 120 px; the round caps of the 10 px
			// stroke reach 5 px past each end.
			canvas.drawLine(0, y, getWidth()*rate, getHeight()/2, paint);
		}
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	public int getProgeress() {
		return progeress;
	}
	public void setProgeress(int progeress) {
		this.progeress = progeress;
		// postInvalidate lets progress be updated from a non-UI thread; setColor does not trigger
		// a redraw.
		postInvalidate();
	}
	
	
}
