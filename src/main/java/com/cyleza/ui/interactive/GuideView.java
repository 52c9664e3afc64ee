/*
 * Draws a dark, partly see-through overlay that covers the screen except for two gaps: the right
 * end of the title bar and an avatar-sized area just below the "All" bar. Each gap has a hint
 * bitmap drawn next to it. Screen size, bitmaps and dp sizes are loaded once at construction.
 * Nothing is drawn until setLocation supplies the bar's position and height.
 */
package com.cyleza.ui.interactive;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import com.cyleza.R;
import com.cyleza.utils.DensityUtil;

/**
 * 交互模块（聊股吧）评论的引导页面
 * @ClassName: GuideView 
 */
public class GuideView extends View {
	
	/** 除TitleBar，转发按钮对应的引导图的宽度 **/
	private int mHuiguWidth;
	
	private int mScreenWith;
	private int mScreenHeight;
	private int mTitleHeight;
	private int mHeadHeight;
	private int mSlingTagHeight;
	private int mPadding;
	private int mPaddingLeft;
	
	private Bitmap mTipHuiguBitmap;
	private Bitmap mTipAllBitmap;
	private Bitmap mTipHeadBitmap;
	
	private int[] mAllLocation;
	
	private boolean mCanDraw = false;

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	
	public GuideView(Context context) {
		super(context);
		init(context);
	}
	
	
	private void init(Context context) {
		// The context must be an Activity, since it is cast to reach the window manager.
		Display mDisplay = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		mScreenWith = mDisplay.getWidth();
		mScreenHeight = mDisplay.getHeight();
		mTipHuiguBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.tip_huigu);
		mTipAllBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.tip_all);
		mTipHeadBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.tip_head_click);
		mTitleHeight = DensityUtil.dip2px(context, 44);
		mHuiguWidth = DensityUtil.dip2px(context, 50);
		mHeadHeight = DensityUtil.dip2px(context, 48);
		mPadding = DensityUtil.dip2px(context, 8);
		mPaddingLeft = DensityUtil.dip2px(context, 4);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Before setLocation, mAllLocation is null, so this flag keeps the drawing code from
		// reading it.
		if (mCanDraw) {
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#000000"));
			// Alpha 170 of 255 leaves the black layer about two-thirds opaque.
			paint.setAlpha(170);
			// 标题
			canvas.drawRect(0, 0, mScreenWith - mHuiguWidth, mTitleHeight, paint);
			// 全部栏
			canvas.drawRect(0, mTitleHeight, mScreenWith, mAllLocation[1]
					- mSlingTagHeight / 2, paint);
			canvas.drawRect(0, mAllLocation[1] - mSlingTagHeight / 2,
					mScreenWith, mAllLocation[1] + mSlingTagHeight / 2, paint);

			// With density 2, location y 300 and bar height 80: hLeft is 96+32=128, hTop is
			// 300+40+16=356, and hBottom is 300+40+96+32=468.
			int hLeft = mHeadHeight + mPadding * 2;
			int hTop = mAllLocation[1] + mSlingTagHeight / 2 + mPadding;
			int hBottom = mAllLocation[1] + mSlingTagHeight / 2 + mHeadHeight
					+ mPadding * 2;
			// 汇顾教你操作
			canvas.drawRect(hLeft, hTop, mScreenWith, hBottom, paint);
			// These strips surround the head gap on the top and left, so only the area from x
			// mPaddingLeft to hLeft and y hTop to hBottom stays uncovered.
			canvas.drawRect(0, hTop - mPadding, mScreenWith, hTop, paint);
			canvas.drawRect(0, hTop, mPaddingLeft, hBottom, paint);

			canvas.drawRect(0, hBottom, mScreenWith, mScreenHeight, paint);

			// 添加箭头
			canvas.drawBitmap(mTipHeadBitmap, hLeft + 4, mHeadHeight / 2 + hTop,
					paint);
			// 转发
			canvas.drawBitmap(mTipHuiguBitmap, mScreenWith - mHuiguWidth
					- mTipHuiguBitmap.getWidth(), mTitleHeight / 3, paint);
		} else {
			super.onDraw(canvas);
		}
	}

	/**
	 * 设置“全部”显示的位置
	 * @param location 以左上角为坐标的点的坐标
	 * @param height "全部"显示位置的高度
	 */
	public void setLocation(int[] location,int height) {
		// Index 1 is read as the bar's vertical centre, with half of height drawn above it and
		// half below.
		mAllLocation = location;
		mSlingTagHeight = height;
		mCanDraw = true;
		invalidate();
	}

}
