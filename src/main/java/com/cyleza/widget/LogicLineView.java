/*
 * Draws a line chart of values over a filled area, with grid lines, value labels and badges above
 * marked points. setTextMaxMin fixes the value range and the four labels, setList supplies the
 * points, and setTypeDate picks a date whose point gets a larger green badge. In each onDraw,
 * drawTrendLine lays out the line and records marker positions in listAbnormalid, which the marker
 * loops then read. getYb maps values through max and min, so the range must be set before points
 * are drawn.
 */
package com.cyleza.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.cyleza.R;
import com.cyleza.data.LogicLineData;
import com.cyleza.data.LogicMapData;
import com.cyleza.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LogicLineView extends View {


	private static final String TAG = LogicLineView.class.getName();
	
	private Context mContext;
	private final int DKBLUE =  Color.parseColor("#C5D2DC");
	private final int GRAY =  Color.parseColor("#adadad");
	private final int ORANGE =  Color.parseColor("#f1693a");
	private final int ORANGE_APLCP =  Color.parseColor("#f1683a");
	private final int ORANGE_SHEN =  Color.parseColor("#f76666");
	private final int WHRER =  Color.parseColor("#ffffff");
	private final int GREEN2 =  Color.parseColor("#62C8C9");
	private PathEffect mDashEffect;
	/**
	 * Pixel gap (16dp) kept above the plotting area; grid bands and labels are measured below it.
	 */
	private float top; 
	/**
	 * Four axis labels, from the bottom band to the top; setTextMaxMin replaces them.
	 */
	private String[] JiaGeXian = new String[]{"10.10","15.15","15.15","18.18"};
	/**
	 * Value range mapped onto the vertical span: min lands at the bottom edge and max at the top
	 * gap.
	 */
	private float max;
	private float min;
	private List<LogicLineData> list = new ArrayList<LogicLineData>();
	/**
	 * Marker positions for the current draw, rebuilt by drawTrendLine each time.
	 */
	private List<AbnormalidXY> listAbnormalid = new ArrayList<LogicLineView.AbnormalidXY>();
	private int textSize;
	/**
	 * Selected date and type; when null, no highlight badge is drawn.
	 */
	private LogicMapData.LogicMapReasons typeDate;
	
	public LogicLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Dashes 4px on and 3px off, starting one pixel into the pattern.
		mDashEffect = new DashPathEffect(new float[] {4, 3, 4, 3}, 1);
		textSize = context.getResources().getDimensionPixelSize(R.dimen.size_text_logic);
		top = dip2px(16);
	}
	
	/**
	 * Replaces the data; markers are rebuilt on the next draw by drawTrendLine.
	 */
	public void setList(List<LogicLineData> lists){
		listAbnormalid.clear();
		this.list.clear();
		this.list.addAll(lists);
		postInvalidate();
	}
	
	public  LogicLineView(Context context){
		this(context,null);
	}
	
	public LogicLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	

	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// drawTrendLine must run before the marker loops because it fills listAbnormalid with the
		// positions they draw at.
		if (list != null && list.size()>0) {
			drawTrendLine(canvas);//趋势线
		}
		// Drawn after the trend line, so the grid sits over the translucent fill.
		drawAxisGridY(canvas);//Y线
		if (listAbnormalid != null && listAbnormalid.size()>0) {
			for (int i = 0; i < listAbnormalid.size(); i++) {
				AbnormalidXY data = listAbnormalid.get(i);
				addCild(canvas, data.getAbnormalidY(), data.getAbnormalidX(),data.getLineData());
			}
			// This loop runs after every ordinary marker, so the highlight badge is painted on top
			// of them.
			if (typeDate != null) {
				for (int i = 0; i < listAbnormalid.size(); i++) {
					AbnormalidXY data = listAbnormalid.get(i);
					addCildData(canvas, data.getAbnormalidY(), data.getAbnormalidX(),data.getLineData());
				}
			}
		}
		JiaGeTxt(canvas);
	}

	/**
	 * Draws only for the point whose date equals the selected time: a 10dp-radius green circle
	 * centred 20dp above the point, a triangle running from its horizontal diameter down to 5dp
	 * above the point, and the type number in white at twice the label size.
	 */
	private void addCildData(Canvas canvas, float y,float x,LogicLineData data){
		if (data.getDate().equals(typeDate.getTime())) {
			Paint mGreen = new Paint();
		    mGreen.setColor(GREEN2);
		    mGreen.setStyle(Paint.Style.FILL);
		    mGreen.setAntiAlias(true);
		    mGreen.setStrokeWidth(2);
		    mGreen.setStrokeJoin(Paint.Join.ROUND);
		    mGreen.setStrokeCap(Paint.Cap.ROUND);
		    
		    int daTextSize = textSize * 2;
		    TextPaint paintText = new TextPaint();
		    paintText.setStrokeWidth(0);
		    paintText.setColor(WHRER);
		    paintText.setTextSize(daTextSize);
		    paintText.setAntiAlias(true);
		    paintText.setTypeface(Typeface.DEFAULT_BOLD);
		    
	        canvas.drawCircle(x, y - dip2px(20), dip2px(10), mGreen);
	        
	        Path path = new Path();
			path.moveTo(x - dip2px(10), y - dip2px(20));
			path.lineTo(dip2px(10) + x, y - dip2px(20));
			path.lineTo(x,y - dip2px(5));
			path.close();
			canvas.drawPath(path, mGreen);
			float textWidthArc = paintText.measureText(String.valueOf(typeDate.getType()));
			// The text is centred horizontally; moving the baseline half a text height below the
			// circle's centre roughly centres it vertically.
			canvas.drawText(String.valueOf(typeDate.getType()), x - textWidthArc/2,
					y -dip2px(22) + daTextSize / 2, paintText);
		}
	} 
	
	/**
	 * Marks a point with a white dot ringed in orange-red. Unless the point is the selected date,
	 * it also stacks numbered badges above it: one badge showing start when start > end, otherwise
	 * one for each value from start to end.
	 */
	private void addCild(Canvas canvas, float y,float x,LogicLineData data){
		TextPaint paintText = new TextPaint();
	    paintText.setStrokeWidth(0);
	    paintText.setColor(WHRER);
	    paintText.setTextSize(textSize);
	    paintText.setAntiAlias(true);
	    paintText.setTypeface(Typeface.DEFAULT_BOLD);
	    Paint markerPaint = new Paint();
	    markerPaint.setColor(WHRER);
	    markerPaint.setStyle(Paint.Style.FILL);
	    markerPaint.setAntiAlias(true);
	    markerPaint.setStrokeWidth(2);
	    markerPaint.setStrokeJoin(Paint.Join.ROUND);
	    markerPaint.setStrokeCap(Paint.Cap.ROUND);
	    canvas.drawCircle(x, y, dip2px((float) 2.5), markerPaint);
	    
	    // Same circle drawn again as a stroke to give the white dot its ring; the colour stays
	    // orange-red for the badges below.
	    markerPaint.setColor(ORANGE_SHEN);
	    markerPaint.setStyle(Paint.Style.STROKE);
	    canvas.drawCircle(x, y, dip2px((float) 2.5), markerPaint);
	    
	    // Badges are filled in the ring colour, with white text.
	    markerPaint.setStyle(Paint.Style.FILL);
	    // The selected date is drawn separately by addCildData
	    if (typeDate != null && typeDate.getTime().equals(data.getDate())) {
	    	
		}else {
			int start = data.getStartType();
	    	int end = data.getEndType();
	    	if (start > end) {
	    		canvas.drawCircle(x, y - dip2px(10), dip2px(5), markerPaint);
		        
		        Path path = new Path();
				path.moveTo(x - dip2px(5), y - dip2px(10));
				path.lineTo(dip2px(5) + x, y - dip2px(10));
				// The triangle's tip ends about 3dp above the point, under the 5dp badge centred
				// 10dp up.
				path.lineTo(x,y - dip2px(11) + dip2px(8));
				path.close();
				canvas.drawPath(path, markerPaint);
				float textWidthArc = paintText.measureText(String.valueOf(start));
				canvas.drawText(String.valueOf(start), x - textWidthArc/2,
						y -dip2px(11) + textSize / 2, paintText);
			}else {
				int pox = 0;
				// Badge count is inclusive; for example, start 2 and end 4 give badges 2, 3 and 4
				// at offsets 0, 11dp and 22dp, each circle centred 11dp above its own base.
				int index = end - start + 1;
				for (int i = 0; i < index; i++) {
					
					float py = y - dip2px(11) * pox;
					
					canvas.drawCircle(x, py - dip2px(11), dip2px(5), markerPaint);
		        
			        Path path = new Path();
					path.moveTo(x - dip2px(5), py - dip2px(10));
					path.lineTo(dip2px(5) + x, py - dip2px(10));
					path.lineTo(x,py - dip2px(10) + dip2px(7));
					path.close();
					canvas.drawPath(path, markerPaint);
					float textWidthArc = paintText.measureText(String.valueOf(start + i));
					canvas.drawText(String.valueOf(start + i), x - textWidthArc/2,
							py-dip2px(11)+textSize/2, paintText);
					pox++;
					LogUtils.d(TAG, "start:"+start+"...end:"+end);
				}
			}
		}
	}
	
	
	/**
	 * Maps a value to a y pixel inside the area below the top gap. For example, with a height of
	 * 416, a gap of 16, min 10 and max 18, the value 14 gives 400 - 0.5 * 400 = 200, plus 16, so y
	 * is 216.
	 */
	private float getYb(float baifei){
		float height = getHeight()- top;
		float daiXiao = height - (baifei - min)/(max - min)*height;
		return top + daiXiao;
	}
	
	/**
	 * Builds a polyline through each point's right-hand end (xEnd, value). The first segment is
	 * flat from the left margin, and each later one slopes from the previous value. The same
	 * vertices, closed along the bottom, form the filled area.
	 */
	private void drawTrendLine(Canvas canvas){
		 // Cleared on each draw, so repeated draws do not duplicate markers.
		 listAbnormalid.clear();
		 Paint trendPaint = new Paint();
	     trendPaint.setColor(ORANGE_SHEN);
	     trendPaint.setAntiAlias(true);
	     trendPaint.setStrokeWidth(2);
	     trendPaint.setStrokeJoin(Paint.Join.ROUND);
	     trendPaint.setStrokeCap(Paint.Cap.ROUND);
	     
	     Paint areaPaint = new Paint();
	     areaPaint.setColor(ORANGE_APLCP);
	     areaPaint.setAntiAlias(true);
	     // setAlpha comes after setColor because setColor replaces the alpha with the colour's
	     // own; 10 of 255 leaves a faint fill.
	     areaPaint.setAlpha(10);
	     areaPaint.setStrokeJoin(Paint.Join.ROUND);
	     areaPaint.setStrokeCap(Paint.Cap.ROUND);
	     
	     Paint edgePaint = new Paint();
	     edgePaint.setColor(ORANGE_SHEN);
	     edgePaint.setAntiAlias(true);
	     edgePaint.setStrokeWidth(1);
	     edgePaint.setAlpha(40);
	     edgePaint.setStrokeJoin(Paint.Join.ROUND);
	     edgePaint.setStrokeCap(Paint.Cap.ROUND);
	     // Leaves a 5.5dp margin on each side. For example, a 1080px width at density 3 gives
	     // 1047px, so ten points get a step of 104.7px.
	     float widths = getWidth() - dip2px((float) 11.0);
	     // Callers only reach here with a non-empty list, so list.size() is never zero.
	     float xStep = widths / list.size();  
	     
	     
	     
	     LogUtils.d(TAG, "步长："+ xStep+"...全长："+getWidth());
	     
	     float xStart =  dip2px((float) 5.5);
	     Path path = null;
	     // One pixel above the bottom, so the edge lines and fill stay inside the view.
	     float height = getHeight() - 1;
	     for (int i = 0; i < list.size(); i++) {
			float xEnd = xStart + xStep;
			
			// Keeps the segment end inside the right margin, which the rounding of dip2px could
			// otherwise overshoot.
			if (xEnd > getWidth() - dip2px((float) 5.5)) {
				xEnd = getWidth() - dip2px((float) 5.5);
			}
			if (i == 0) {
				path = new Path();
				path.moveTo(xStart, getYb(list.get(i).getJiaGe()));
				path.lineTo(xEnd, getYb(list.get(i).getJiaGe()));
				canvas.drawLine(xStart, getYb(list.get(i).getJiaGe()), 
						  xEnd, getYb(list.get(i).getJiaGe()), trendPaint);
				 // A faint vertical edge from the first value down to the bottom on the left.
				 canvas.drawLine(xStart, getYb(list.get(i).getJiaGe()), 
						 xStart, height,  edgePaint);
			}else {
				path.lineTo(xEnd, getYb(list.get(i).getJiaGe()));
				canvas.drawLine(xStart, getYb(list.get(i-1).getJiaGe()), 
						  xEnd, getYb(list.get(i).getJiaGe()), trendPaint);
			}
			// The last point closes the area: down to the bottom at xEnd, then back along the
			// bottom to the left margin.
			if (i == list.size()-1) {
				path.lineTo(xEnd, height);
				path.lineTo(xStart, height);
				path.lineTo(dip2px((float) 5.5), height);
				path.close();
				canvas.drawPath(path, areaPaint);
				canvas.drawLine(xEnd, getYb(list.get(list.size()-1).getJiaGe()), 
						xEnd, height,  edgePaint);
			}
			// Only points with a nonzero start type get markers, placed at the same x as their
			// line vertex.
			if (list.get(i).getStartType() != 0) {
				AbnormalidXY abnormalidXY = new AbnormalidXY();
				abnormalidXY.setAbnormalidX(xEnd);
				abnormalidXY.setAbnormalidY(getYb(list.get(i).getJiaGe()));
				abnormalidXY.setLineData(list.get(i));
				listAbnormalid.add(abnormalidXY);
			}
			// The next start advances by a whole step from the unclamped position, not from the
			// clamped xEnd.
			xStart = xStart + xStep;
		}
	}
	
	/**
	 * Writes the four labels 8dp from the left, each in the middle of one quarter band below the
	 * top gap, with label 0 in the lowest band.
	 */
	private void JiaGeTxt(Canvas canvas){
		TextPaint linePaint = new TextPaint();
		linePaint.setColor(GRAY);
		linePaint.setAntiAlias(true);

		linePaint.setTextSize(dip2px((float) 11.0));
		
		float txtY = (getHeight()-top)/4;
		float txtH = dip2px((float) 11.0)/2 + top;
		canvas.drawText(JiaGeXian[0], dip2px((float) 8.0), txtY*4 - txtY/2 + txtH, linePaint);
		canvas.drawText(JiaGeXian[1], dip2px((float) 8.0), txtY*3 - txtY/2 + txtH, linePaint);
		canvas.drawText(JiaGeXian[2], dip2px((float) 8.0), txtY*2 - txtY/2 + txtH, linePaint);
		canvas.drawText(JiaGeXian[3], dip2px((float) 8.0), txtY*1 - txtY/2 + txtH, linePaint);

	}
	
	
	private void drawAxisGridX(Canvas canvas){
		float avgWidth = (getWidth()-dip2px((float) 11.0))/5;
		Paint linePaint = new Paint();
		linePaint.setColor(DKBLUE);
		linePaint.setAntiAlias(true);
		linePaint.setPathEffect(mDashEffect);  
		for (int i = 1; i < 5; i++) {
			float px = avgWidth * i;
			canvas.drawLine(px + dip2px((float) 5.5), dip2px((float) 5.5), px + dip2px((float) 5.5), getHeight()-dip2px((float) 5.5), linePaint);
		}
	}

	/**
	 * Three lines divide the area below the top gap into four equal bands; for example, a height
	 * of 416 with a gap of 16 gives lines at y 116, 216 and 316.
	 */
	private void drawAxisGridY(Canvas canvas){
		float avgHidth = (getHeight() - top)/4;
		Paint linePaint = new Paint();
		linePaint.setColor(DKBLUE);
		linePaint.setAntiAlias(true);
		for (int n = 0; n < 3; n++) {
			float py = avgHidth * (n+1) + top;
			canvas.drawLine(dip2px((float) 5.5),py, getWidth() - dip2px((float) 5.5), top + avgHidth * (n+1), linePaint);
		}
	}
	
	
	private void drawBorder(Canvas canvas){
		 Paint borderPaint = new Paint();
		 borderPaint.setColor(DKBLUE);
		 borderPaint.setStyle(Paint.Style.STROKE);
		 borderPaint.setAntiAlias(true);   //设置画笔的锯齿效果
		 RectF rectf = new RectF(dip2px((float) 5.5), dip2px((float) 5.5),
				 getWidth() - dip2px((float) 5.5) , getHeight()-dip2px((float) 5.5)); //左上角和右下角的坐标分别是（dip2px(5.5), dip2px(5.5)）和（getWidth()-dip2px(5.5)，getHeight()-dip2px(5.5)）
		 canvas.drawRect(rectf, borderPaint);//花长方形
	}
	
	/**
	 * Sets the range and labels without redrawing; they appear on the next invalidate. For
	 * example, min 10 and max 18 give "10.0", "12.00", "16.00" and "18.0", the middle two at a
	 * quarter of the range in from each end.
	 */
	public void setTextMaxMin(float max,float min){
		this.max = max;
		this.min = min;
		JiaGeXian[0] = String.valueOf(min);
		JiaGeXian[3] = String.valueOf(max);
		float zu = (max - min)/4;
		JiaGeXian[1] = String.format("%.2f",min + zu);
		JiaGeXian[2] = String.format("%.2f",max - zu);
	}
	
	/**
	 * Rounds to the nearest pixel; for example, 5.5dp at density 3 becomes (int)(16.5 + 0.5) = 17.
	 */
	private int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
	
	
	
	public void setTypeDate(LogicMapData.LogicMapReasons typeDate) {
		this.typeDate = typeDate;
		// postInvalidate may be called from a non-UI thread.
		postInvalidate();
	}


	/**
	 * Pixel position of one marker and the data item it came from.
	 */
	private class AbnormalidXY{
		private float AbnormalidX;
		private float AbnormalidY;
		private LogicLineData lineData;
		public float getAbnormalidX() {
			return AbnormalidX;
		}
		public float getAbnormalidY() {
			return AbnormalidY;
		}
		public LogicLineData getLineData() {
			return lineData;
		}
		public void setAbnormalidX(float abnormalidX) {
			AbnormalidX = abnormalidX;
		}
		public void setAbnormalidY(float abnormalidY) {
			AbnormalidY = abnormalidY;
		}
		public void setLineData(LogicLineData lineData) {
			this.lineData = lineData;
		}
	}
}
