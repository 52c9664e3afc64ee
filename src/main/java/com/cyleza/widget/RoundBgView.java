/*
 * A view that draws a ring, an optional dot on the ring and short centred text. The setters only
 * store values, and onDraw rebuilds all three paints from them on every draw, so a change shows at
 * the next redraw; nothing here calls invalidate.
 */
package com.cyleza.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义控件，径向图（圈）
 */
@SuppressLint("DrawAllocation")
public class RoundBgView extends View{
	private TextPaint paintText;
	private Paint paint; //画圆
	private Paint paint2; //画圆点
	/**
	 * 圆环宽度
	 */
	private int roundWidth = 2; 
	/**
	 * 圆环颜色
	 */
	private int roundColor; 
	/**
	 * 中间点的颜色
	 */
	private int roundColorMin; 
	/**
	 * 中间点的半径
	 */
	private int roundMinRadius = 10; 
	/**
	 * 字
	 */
	private String text = ""; 
	/**
	 * 字体颜色
	 */
	private int textColor;
	
	/**
	 * Text size in pixels, also used to place the text block vertically.
	 */
	private int textSize = 35;
	/**
	 * 是否更新，以更新的话，需要显示点
	 */
	private boolean hasUpdate = false;

	public RoundBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public RoundBgView(Context context) {
		this(context, null);
	}
	public RoundBgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	private void setPaint(){
		paint = new Paint(); 
		paint.setColor(roundColor);  // 设置圆环颜色
		paint.setStyle(Paint.Style.STROKE);//设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环宽度
		paint.setAntiAlias(true);  // 消除锯齿
		/** 设置定么样式的连接，可以为 BEVEL:斜角 、MITER:尖角 、ROUND:圆弧 */
		paint.setStrokeJoin(Paint.Join.ROUND);
		
		paint2 = new Paint(); 
		paint2.setColor(roundColorMin);  // 设置圆点颜色
		paint2.setStyle(Paint.Style.FILL_AND_STROKE);//设置实心
		paint2.setStrokeWidth(roundWidth); // 设置圆环宽度
		paint2.setAntiAlias(true);  // 消除锯齿
		/** 设置定么样式的连接，可以为 BEVEL:斜角 、MITER:尖角 、ROUND:圆弧 */
		paint2.setStrokeJoin(Paint.Join.ROUND);
		
		paintText = new TextPaint();
		paintText.setAntiAlias(true);
		paintText.setDither(true);
		paintText.setColor(textColor);
		paintText.setTextSize(textSize);
		paintText.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//初始化
		setPaint();
		// Both centre coordinates come from the width, so the drawing assumes a view at least as
		// tall as it is wide.
		int centre = getWidth()/2; //获取圆心的x坐标
		// Subtracting half the stroke keeps the ring inside the bounds: a width of 200 and
		// roundWidth 2 give centre 100 and radius 99, so the stroke spans 98 to 100.
		int radius = centre - roundWidth/2; //圆环的半径
		canvas.drawCircle(centre, centre, radius, paint); //画出圆环
		if(hasUpdate){
			// 圆环上 40 度（弧度 0.6981317007977318）处的点
			float x2 = (int)(radius*Math.cos(0.6981317007977318))+centre; 
			float y2 = centre - (int)(radius*Math.sin(0.6981317007977318));
			canvas.drawCircle(x2, y2, roundMinRadius, paint2); //画点
		}
		
	    //画文字
		int textWidth = (int)paintText.measureText("一二"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
	    StaticLayout myStaticLayout = new StaticLayout(text, paintText, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
	    canvas.save();
	    // The left edge sits at centre minus half the layout width and the top at centre -
	    // textSize - 10, e.g. 100 - 35 - 10 = 55.
	    canvas.translate(centre-textWidth/2, centre - textSize - 10);
	    myStaticLayout.draw(canvas);
	    canvas.restore();
	}

	public void setRoundWidth(int roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
	}
	public void setRoundColorMin(int roundColor) {
		this.roundColorMin = roundColor;
	}

	public void setRoundMinRadius(int roundMinRadius) {
		this.roundMinRadius = roundMinRadius;
	}
	public void setText(String text) {
		this.text = text;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
}
