/*
 * Draws a diagram and reports taps on its nodes. The diagram is a large circle ringed by labelled
 * reason bubbles, then a vertical line down through a conclusion marker to an arrow, then a lower
 * half-ellipse carrying one to five follow-up nodes. setReasonsData copies the three data lists
 * into parallel arrays of labels, ids and update flags, cutting long titles. It then re-reads
 * dimensions for the current type and schedules a redraw. onDraw derives every position from the
 * view width, height and dimension resources, and while drawing it refills datas with a bounding
 * box for each reason, for a non-empty conclusion and for each follow-up. The gesture listener
 * hit-tests single taps against those boxes and calls onRoundMenuClick, and it forwards drags as
 * scrolls to the LinearLayout set through setLinearLayout.
 */
package com.cyleza.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.cyleza.R;
import com.cyleza.data.LogicData;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry lives in fields. setReasonsData and getDimens write them and onDraw reads them. onDraw
 * also rebuilds datas, which the tap handler reads, so hit areas match the most recently drawn
 * frame.
 */
public class RoundMenuView extends View {
    private static final String TAG = RoundMenuView.class.getSimpleName();
    /**
     * bitmap is the arrow image drawn at the bottom end of the vertical line. bitmap2 is the
     * conclusion marker, shrunk to 0.8 scale in the constructor. bitmap3 is the icon at the centre
     * of the big circle.
     */
    private Bitmap bitmap, bitmap2, bitmap3;
    private RectF oval;
    private Paint paint, paint2, paint3, paint4, paint5, paint6, paint7, paint8, paint9, paint10;
    private int roundColor, roundbobyColor, textColor, roundLinColor, roundLinColor2, roundbobyColor2, roundColor20,
            textMentColor;
    private int textSize;
    /**
     * Pixel sizes read from dimension resources in getDimens. marginLeftRight, roundLin and
     * arcBottom also get the type-dependent offsets from setSelects. roundMentColor and
     * roundMentColor2 are used as badge radii, and roundMentColor2 also as the gap above the two
     * captions.
     */
    private float roundWidth, radiusboby, roundLin, roundLinboby, arcBottom, arcRoundRadius, roundTop, roundLinWidth, roundMentColor, roundMentColor2,
            roundLinBottom, roundLin_b, marginLeftRight_b, arcBottom_b, arcBottomRound, marginLeftRight, linArrow;
    /**
     * Reason nodes around the circle: boby holds the labels, and bobyId, bobyMessage and is007
     * hold the id, the update flag (1 draws a badge) and the is007 value at the same index.
     * setReasonsData allocates all four with one length.
     */
    private String[] boby;
    /**
     * Conclusion node on the vertical line: label, id and update flag. A null or empty label skips
     * its text and its hit box.
     */
    private String bobyLin;
    /**
     * Follow-up nodes on the lower arc, as parallel label, id and update-flag arrays. Their
     * length, one to five, chooses the layout routine in onDraw.
     */
    private String[] bobyArc;
    private int[] bobyId;
    private int bobyLinId;
    private int[] bobyArcId;
    private int[] bobyMessage;
    private int bobyLinMessage;
    private int[] bobyArcMessage;
    private int[] is007;
    int newHeight;
    /**
     * Tap targets, cleared at the start of every onDraw and then filled with one entry per node in
     * drawing order. The tap handler searches them in that same order.
     */
    private List<RoundMenuData> datas;
    private int mDy;
    private int mScale = 1; // 默认设置为1倍大小
    int newWidth = 0;
    private float mScaleFactor = 1.0f;
    /**
     * Size mode. 1 uses the plain dimension resources, while 2 and 3 add one or two times the _b
     * offsets in setSelects. It is read only when getDimens runs.
     */
    private int type = 1;
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();
    private ScaleGestureDetector detector; // 缩放比例
    private WindowManager manager;
    private TextPaint paintText;
    private boolean isMod = true;
    private Scroller scroller;
    private int startScrollY;
    private LinearLayout linearLayout;
    /**
     * Padded content bounds, set in onSizeChanged. onDraw clips to it and onScroll uses its right
     * and bottom as scroll limits. It stays empty until the first size change.
     */
    private Rect mContentRect = new Rect();
    private Rect mContentRect2 = new Rect();
    private GestureDetectorCompat mGestureDetector;
    private Context context;
    /**
     * Receiver of node taps. It may stay null, and taps on nodes are still consumed then.
     */
    private onRoundMenuClick menuClick;

    public RoundMenuView(Context context) {
        this(context,null);
    }


    public RoundMenuView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * All three constructors end here. The shorter ones pass defStyle 0 to the super constructor.
     */
    public RoundMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Colours are resolved once here and copied into the paints by setPaint, so changing these
        // fields later has no visible effect unless setPaint runs again.
        roundLinColor = context.getResources().getColor(R.color.orange_color);
        roundLinColor2 = context.getResources().getColor(R.color.body_color);
        roundColor = context.getResources().getColor(R.color.fade_color);
        roundColor20 = context.getResources().getColor(R.color.th_2_color);
        roundbobyColor = context.getResources().getColor(R.color.th_color);
        roundbobyColor2 = context.getResources().getColor(R.color.bg_color);
        textColor = context.getResources().getColor(R.color.bg_color);
        textMentColor = context.getResources().getColor(R.color.red_color);
        datas = new ArrayList<RoundMenuData>();

        // The scale listener gets this view as its source, and the detector built from it is fed
        // every touch event in onTouchEvent.
        ScaleGesture ms = new ScaleGesture();
        ms.setSourceView(this);
        detector = new ScaleGestureDetector(context, ms);
        scroller = new Scroller(context);
        // mGestureListener is a field initializer, so it is already assigned when the constructor
        // body reaches this line.
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);


        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.follow_up);// 下箭头

        bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.reason);
        // Replaces the decoded marker with a copy at 0.8 scale; for example, a 100x60 image
        // becomes 80x48.
        bitmap2 = Small(bitmap2, 0.8f);

        bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.unusual_icon);

        manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // mDy is the default display height minus Util.dip2px(context, 44), taken once at
        // construction.
        mDy = manager.getDefaultDisplay().getHeight() - Util.dip2px(context, 44);

        // getDimens must run before setPaint, because the paints copy roundWidth and textSize when
        // they are created. With the default type 1, no offsets are added yet.
        getDimens();
        setPaint();
    }

    /**
     * 缩小图片
     *
     * @param bitmap 原位图
     * @param sx     缩小倍数[0,1]
     * @return 缩小后的图片
     */
    private Bitmap Small(Bitmap bitmap, float sx) {
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sx);// 长和宽放大缩小的比例
        // The scaling matrix makes the new bitmap about width*sx by height*sx, and the true flag
        // filters the scaled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * 获取布局文件dimens中的尺寸
     */
    private void getDimens() {
        // Each call re-reads the base sizes before setSelects adds offsets. Repeated calls, such
        // as the one in each setReasonsData, therefore never pile the offsets up.
        marginLeftRight = getResources().getDimensionPixelSize(R.dimen.marginLeftRight);
        roundWidth = getResources().getDimensionPixelSize(R.dimen.roundWidth);
        radiusboby = getResources().getDimensionPixelSize(R.dimen.radiusboby);
        textSize = getResources().getDimensionPixelSize(R.dimen.textSize);
        roundLin = getResources().getDimensionPixelSize(R.dimen.roundLin);
        roundLinboby = getResources().getDimensionPixelSize(R.dimen.roundLinboby);
        arcBottom = getResources().getDimensionPixelSize(R.dimen.arcBottom);
        arcRoundRadius = getResources().getDimensionPixelSize(R.dimen.arcRoundRadius);
        roundTop = getResources().getDimensionPixelSize(R.dimen.roundTop);
        roundLinWidth = getResources().getDimensionPixelSize(R.dimen.roundLinWidth);
        roundMentColor2 = getResources().getDimensionPixelSize(R.dimen.roundMentColor2);
        roundLinBottom = getResources().getDimensionPixelSize(R.dimen.roundLinBottom);
        roundMentColor = getResources().getDimensionPixelSize(R.dimen.roundMentColor);
        linArrow = getResources().getDimensionPixelSize(R.dimen.linArrow);
        arcBottomRound = getResources().getDimensionPixelSize(R.dimen.arcBottomRound);

        marginLeftRight_b = getResources().getDimensionPixelSize(R.dimen.marginLeftRight_mr);
        roundLin_b = getResources().getDimensionPixelSize(R.dimen.roundLin_mr);
        arcBottom_b = getResources().getDimensionPixelSize(R.dimen.arcBottom_mr);
        if (type != 1) {
            setSelects(); // 根据当前的状态计算尺寸
        }
    }

    /**
     * 根据当前的状态计算尺寸
     */
    private void setSelects() {
        // Example: marginLeftRight 40 with marginLeftRight_b 10 gives 50 for type 2 and 60 for
        // type 3. Any type other than 2 or 3 keeps the base sizes.
        if (type == 2) {
            marginLeftRight += marginLeftRight_b;
            roundLin += roundLin_b;
            arcBottom += arcBottom_b;
        } else if (type == 3) {
            marginLeftRight += marginLeftRight_b * 2;
            roundLin += roundLin_b * 2;
            arcBottom += arcBottom_b * 2;
        }
    }

    private void setSelect() {
    }

    /**
     * 绘制paint样式
     */
    private void setPaint() {
        // The paints are shared by all draw calls. paint strokes the outline circle, the vertical
        // line, the arrowheads and the lower arc, so roundWidth sets the thickness of all of them.
        paint = new Paint(); // 用于外层圆圈、直线和箭头
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true); // 消除锯齿
        paint.setStrokeJoin(Paint.Join.ROUND); // 定形状的转弯

        // paint2 and paint3 work as a pair: a larger paint2 circle is drawn first and a smaller
        // paint3 circle on top, leaving a paint2 ring around each node.
        paint2 = new Paint();// 用于圆圈小白
        paint2.setColor(roundbobyColor2);
        paint2.setStyle(Paint.Style.FILL_AND_STROKE);
        paint2.setStrokeWidth(roundWidth);
        paint2.setAntiAlias(true);
        paint2.setStrokeJoin(Paint.Join.ROUND);

        paint3 = new Paint();// 用于灰色圆圈
        paint3.setColor(roundbobyColor);
        paint3.setStyle(Paint.Style.FILL_AND_STROKE);
        paint3.setStrokeWidth(roundWidth);
        paint3.setAntiAlias(true);
        paint3.setStrokeJoin(Paint.Join.ROUND);

        paint10 = new Paint();
        paint10.setColor(roundColor20);
        paint10.setStyle(Paint.Style.FILL_AND_STROKE);
        paint10.setStrokeWidth(roundWidth);
        paint10.setAntiAlias(true);
        paint10.setStrokeJoin(Paint.Join.ROUND);

        // paint4 only measures sample strings to fix label wrap widths. It measures in bold, while
        // the labels themselves are drawn with paintText in the default typeface.
        paint4 = new Paint(); // 用于测量文字宽度
        paint4.setStrokeWidth(0.0f);
        paint4.setColor(textColor);
        paint4.setTextSize(textSize);
        paint4.setAntiAlias(true);
        paint4.setTypeface(Typeface.DEFAULT_BOLD);

        // Badge pair: paint5 draws a circle of radius roundMentColor, then paint6 draws one of
        // radius roundMentColor2 over it at the same point.
        paint5 = new Paint();// 用于白色圆圈
        paint5.setColor(roundbobyColor2);
        paint5.setStyle(Paint.Style.FILL_AND_STROKE);
        paint5.setStrokeWidth(roundWidth);
        paint5.setAntiAlias(true);
        paint5.setStrokeJoin(Paint.Join.ROUND);

        paint6 = new Paint();// 用于消息实线圆圈
        paint6.setColor(roundLinColor);
        paint6.setStyle(Paint.Style.FILL_AND_STROKE);
        paint6.setStrokeWidth(roundWidth);
        paint6.setAntiAlias(true);
        paint6.setStrokeJoin(Paint.Join.ROUND);

        paint7 = new Paint();
        paint7.setColor(roundLinColor2);
        paint7.setStyle(Paint.Style.FILL_AND_STROKE);
        paint7.setStrokeWidth(roundWidth);
        paint7.setAntiAlias(true);
        paint7.setStrokeJoin(Paint.Join.ROUND);

        paint8 = new Paint();
        paint8.setColor(roundLinColor);
        paint8.setStyle(Paint.Style.FILL_AND_STROKE);
        paint8.setStrokeWidth(roundWidth);
        paint8.setAntiAlias(true);
        paint8.setStrokeJoin(Paint.Join.ROUND);

        // Every StaticLayout gets this paint, so its size and colour apply to all node labels.
        paintText = new TextPaint();
        paintText.setAntiAlias(true);
        paintText.setDither(true);
        paintText.setColor(textColor);
        paintText.setTextSize(textSize);

        // Draws the two fixed captions, one under the centre icon and one under the down arrow.
        paint9 = new Paint(); // 用于说明文字
        paint9.setColor(roundColor);
        paint9.setStrokeWidth(0.0f);
        paint9.setAntiAlias(true);
        paint9.setTextSize(textSize);
        paint9.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Hit boxes are rebuilt from scratch each frame. Until the first draw the list is empty
        // and every tap misses.
        datas.clear();

        // Clips to the padded area from onSizeChanged, so nothing is painted into the padding.
        canvas.clipRect(mContentRect);

        // Example: width 1080, roundWidth 4 and marginLeftRight 100 give centre 540 and radius
        // 438. The circle centre is at (540, 540 + roundTop), because its y is the half-width
        // shifted by roundTop, not the half-height.
        int centre = getWidth() / 2; // 中心点
        int radius = (int) (centre - roundWidth / 2 - marginLeftRight);
        canvas.drawCircle(centre, centre + roundTop, radius, paint); // 外层圆圈

        canvas.drawBitmap(bitmap3, centre - bitmap3.getWidth() / 2, centre + roundTop - bitmap3.getHeight() / 2, null);// 原点图标
        String bobys20 = "近期异常点";
        float textWidth20 = paint9.measureText(bobys20);

        // Caption baseline: the bottom of bitmap3, plus a roundMentColor2 gap, plus one textSize.
        canvas.drawText(bobys20, centre - textWidth20 / 2, roundMentColor2 + (centre + roundTop + bitmap3.getHeight() / 2) + textSize, paint9); // 底部文字

        // 4.71238898038469 is 3π/2, whose sine is -1, so yOffset is -radius and y below lands on the
        // bottom of the outer circle, where the vertical line starts.
        int yOffset = (int) (radius * Math.sin(4.71238898038469));
        float y = centre + roundTop - yOffset;
        // The line runs roundLin down from the circle's lowest point. y stays the reference for
        // every element drawn below it.
        canvas.drawLine(centre, y, centre, y + roundLin, paint); // 下方绘制直线

        if (boby != null && boby.length != 0) {
            int delta = 360 / boby.length; // 应该所有都有一个点，即使某个点是空字符串
            // delta is in whole degrees. Seven reasons give 51, so nodes sit at 90, 141 and so on
            // up to 396 degrees, and the last gap is 54 instead of 51.
            for (int b = 0; b < boby.length; b++) {

                // Angles start at 90 degrees and y subtracts the sine, so node 0 is at the top and
                // later nodes go counterclockwise on screen. With four reasons, delta is 90 and
                // they land top, left, bottom and right, and the bottom one sits on the start of
                // the line.
                int x = centre + (int) (radius * Math.cos((delta * b + 90) * 2 * Math.PI / 360));
                float y2 = centre + roundTop - (int) (radius * Math.sin((delta * b + 90) * 2 * Math.PI / 360));
                // The circle of radius radiusboby + roundLinWidth goes first, so the inner fill
                // leaves a ring roundLinWidth wide around the node.
                canvas.drawCircle(x, y2, radiusboby + roundLinWidth, paint2);
                canvas.drawCircle(x, y2, radiusboby, paint3); // 异动理由大圆圈

                String bobys = boby[b];
                int textWidth = (int) paint4.measureText("一二三四"); // 默认支持只让展示4字左右

                // The layout wraps the label at the four-character width and centres each line.
                // Shifting left by half that width centres the block on x, and its top starts
                // textSize above the node centre.
                StaticLayout layout = new StaticLayout(bobys, paintText, textWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);

                canvas.save();
                canvas.translate(x - textWidth / 2, y2 - textSize);
                layout.draw(canvas);
                canvas.restore();

                // The badge sits 40 degrees round the rim, upper right. With radiusboby 60, cos 40
                // ≈ 0.766 and sin 40 ≈ 0.643 give an offset of (+45, -38) after the int casts.
                float x3 = (int) (radiusboby * Math.cos(40 * 2 * Math.PI / 360)) + x;
                float y3 = y2 - (int) (radiusboby * Math.sin(40 * 2 * Math.PI / 360)); // 计算每个点的位置
                // bobyMessage, bobyId and is007 need at least boby.length entries; setReasonsData
                // fills them together with boby.
                int isShow = bobyMessage[b];
                if (isShow == 1) {
                    canvas.drawCircle(x3, y3, roundMentColor, paint5);
                    canvas.drawCircle(x3, y3, roundMentColor2, paint6); // 是否画出右上方圆圈
                }
                RoundMenuData object = new RoundMenuData();
                // The hit box is the square around the inner circle, without the roundLinWidth
                // ring. Edge points miss because the tap test uses strict comparisons.
                object.setxDataStr(x - radiusboby);
                object.setyDataStr(y2 - radiusboby);
                object.setxDataEnd(x + radiusboby);
                object.setyDataEnd(y2 + radiusboby);
                object.setName(bobys);
                object.setId(bobyId[b]);// 理由id
                object.setIs007(is007[b]);

                object.setType(1); // 理由类型
                datas.add(object);
            }
        }

        // The marker is centred at x = centre and y = y + roundLin/2 + roundLinBottom, halfway
        // down the line shifted by roundLinBottom. The same point is the centre of the
        // conclusion's hit box.
        canvas.drawBitmap(bitmap2, centre - bitmap2.getWidth() / 2, (roundLin / 2) + y + roundLinBottom - bitmap2.getHeight() / 2, null);

        int x2 = centre + (int) (roundLinboby * Math.cos(40 * 2 * Math.PI / 360));
        float y2 = (roundLin / 2) + y + roundLinBottom - (int) (roundLinboby * Math.sin(40 * 2 * Math.PI / 360)); // 计算每个点的位置

        // This badge depends only on bobyLinMessage, so it is drawn even when bobyLin is empty.
        if (bobyLinMessage == 1) {
            canvas.drawCircle(x2, y2, roundMentColor, paint5);
            canvas.drawCircle(x2, y2, roundMentColor2, paint6);
        }

        // Two lines from the top edge of bitmap2, rising linArrow to the left and right, form a
        // downward arrowhead whose tip touches the marker. h/2 - h uses int division, so an odd
        // height of 41 gives 20 - 41 = -21.
        canvas.drawLine(centre, ((roundLin / 2) + y + roundLinBottom + bitmap2.getHeight() / 2 - bitmap2.getHeight()), centre - linArrow,
                ((roundLin / 2) + y + roundLinBottom + bitmap2.getHeight() / 2 - bitmap2.getHeight()) - linArrow, paint); // 箭头
        canvas.drawLine(centre, ((roundLin / 2) + y + roundLinBottom + bitmap2.getHeight() / 2 - bitmap2.getHeight()), centre + linArrow,
                ((roundLin / 2) + y + roundLinBottom + bitmap2.getHeight() / 2 - bitmap2.getHeight()) - linArrow, paint); // 箭头

        float cenLin = ((roundLin / 2) + y - (roundLinboby) / 2 - roundLinBottom);
        // The arrow image's top edge is at the end of the vertical line, and the next two lines
        // put an arrowhead tip at that same point.
        canvas.drawBitmap(bitmap, centre - bitmap.getWidth() / 2, roundLin + y, null);// 下箭头
        canvas.drawLine(centre, (y + roundLin), centre - linArrow, (roundLin + y - linArrow), paint); // 箭头
        canvas.drawLine(centre, (y + roundLin), centre + linArrow, (roundLin + y - linArrow), paint); // 箭头

        String bobys2 = "后续可能路径";
        float textWidth8 = paint9.measureText(bobys2);

        // Baseline below the arrow image: its bottom, plus a roundMentColor2 gap, plus textSize,
        // matching the caption under the centre icon.
        canvas.drawText(bobys2, centre - textWidth8 / 2, roundMentColor2 + (roundLin + y + bitmap.getHeight()) + textSize, paint9);

        // Only a non-empty conclusion gets a label and a type 2 hit box. Its text wraps at a
        // five-character width, one wider than reason labels.
        if (!TextUtils.isEmpty(bobyLin)) {
            int textWidth = (int) paint4.measureText("一二三四五"); // 默认支持只让展示5字左右
            StaticLayout layout = new StaticLayout(bobyLin, paintText, textWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
            canvas.save();
            canvas.translate(centre - textWidth / 2, (roundLin / 2) + y - textSize);
            layout.draw(canvas);
            canvas.restore(); // 结论文字

            RoundMenuData object = new RoundMenuData();
            // The box extends roundLinboby to each side of the marker centre, the same radius the
            // badge offset uses.
            object.setxDataStr(centre - roundLinboby);
            object.setyDataStr((roundLin / 2) + y + roundLinBottom - roundLinboby);
            object.setxDataEnd(centre + roundLinboby);
            object.setyDataEnd((roundLin / 2) + y + roundLinBottom + roundLinboby);
            object.setName(bobyLin);
            object.setId(bobyLinId); // 结论id
            object.setType(2); // 结论类型
            datas.add(object);
        }

        // The oval reaches 6 px past each side. From start angle 180, a sweep of -180 passes 90,
        // which is the bottom in Android's clockwise angles, so only the lower half is stroked.
        // Its lowest point, (centre, getHeight() - arcBottom), is where a centre follow-up node
        // sits.
        oval = new RectF();
        oval.bottom = getHeight() - arcBottom; // 下边
        oval.left = -6;// 左边
        oval.top = bitmap.getHeight() + y;// 上边
        oval.right = getWidth() + 6;// 右边
        canvas.drawArc(oval, 180, -180, false, paint); // 画外圆弧

        // With no follow-ups the draw ends here, after the reason and conclusion boxes are already
        // in datas.
        if (bobyArc == null || bobyArc.length == 0) {
            return;
        }
        // The count picks a fixed layout. Lengths above five match no case, so those nodes are
        // neither drawn nor tappable.
        switch (bobyArc.length) {
            case 1:
                singuLarity(canvas, centre);
                break;
            case 2:
                singuLarityTow(canvas, centre, y);
                break;
            case 3:
                singuLarityNos(canvas, centre, y);
                break;
            case 4:
                singuLarityWan(canvas, centre, y);
                break;
            case 5:
                singuLarityWu(canvas, centre, y);
                break;
        }
    }

    /**
     * 1个圆点
     *
     * @param canvas
     * @param centre
     */
    private void singuLarity(Canvas canvas, int centre) {
        String bobys = bobyArc[0];
        canvas.drawCircle(centre, getHeight() - arcBottom, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(centre, getHeight() - arcBottom, arcRoundRadius, paint3);

        // The single follow-up sits at the arc's lowest point. Its badge uses the same 40-degree
        // rim offset as the reasons, with arcRoundRadius as the radius.
        int xArc = centre + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));
        float yArc = getHeight() - arcBottom - (int) (arcRoundRadius * Math.sin(40 * 2 * Math.PI / 360));
        if (bobyArcMessage[0] == 1) {
            canvas.drawCircle(xArc, yArc, roundMentColor, paint5);
            canvas.drawCircle(xArc, yArc, roundMentColor2, paint6); // 是否画出右上方圆圈
        }

        // Follow-up labels wrap at a three-character width. setReasonsData keeps at most six
        // characters of each follow-up title.
        int textWidthArc = (int) paint4.measureText("一二三");
        StaticLayout layout2 = new StaticLayout(bobys, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);

        canvas.save();
        canvas.translate(centre - textWidthArc / 2, getHeight() - arcBottom - textSize);
        layout2.draw(canvas);
        canvas.restore();


        // Follow-up entries get no setType or setIs007 call, unlike reason and conclusion entries,
        // so the callback receives whatever the entry was created with.
        RoundMenuData object1 = new RoundMenuData();
        object1.setxDataStr(centre - arcRoundRadius);
        object1.setyDataStr(getHeight() - arcBottom - arcRoundRadius);
        object1.setxDataEnd(centre + arcRoundRadius);
        object1.setyDataEnd(getHeight() - arcBottom + arcRoundRadius);
        object1.setName(bobys);
        object1.setId(bobyArcId[0]);
        datas.add(object1);
    }

    /**
     * 2个圆点
     *
     * @param centre
     */
    private void singuLarityTow(Canvas canvas, int centre, float y) {
        int textWidthArc = (int) paint4.measureText("一二三");
        // 后续路径数据 画二次方程
        float ys = getHeight() - arcBottom - (roundLin + y + bitmap.getHeight() / 2); // 二级路径控制点
        int xs = centre + 6;// 总长
        float as = (float) (ys / Math.pow(xs, 2));
        // y1 evaluates the curve at xs/2 (int division), giving about a quarter of ys. Width 1080
        // gives xs 546 and xs/2 273, so ys 800 yields as ≈ 0.00268 and y1 = 200.
        double ax = Math.pow(xs / 2, 2);
        double y1 = (as * ax);

        // The left node sits at x = xs/3, raised y1 above the arc bottom; with xs 546 that is x
        // 182.
        canvas.drawCircle(xs / 3, getHeight() - arcBottom - (float) y1, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(xs / 3, getHeight() - arcBottom - (float) y1, arcRoundRadius, paint3);

        int xArc1 = xs / 3 + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));
        int yArc1 = (int) (getHeight() - arcBottom - (float) y1 - arcRoundRadius * Math.sin(40 * 2 * Math.PI / 360));
        if (bobyArcMessage[0] == 1) {
            canvas.drawCircle(xArc1, yArc1, roundMentColor, paint5);
            canvas.drawCircle(xArc1, yArc1, roundMentColor2, paint6); // 是否画出右上方圆圈
        }

        // The right node uses getWidth() + 12 - xs/3. For width 1080 and xs 546 that is 1092 - 182
        // = 910.
        int xRight1 = getWidth() + 12 - (xs / 3);
        canvas.drawCircle(xRight1, getHeight() - arcBottom - (float) y1, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(xRight1, getHeight() - arcBottom - (float) y1, arcRoundRadius, paint3);

        int xArc2 = xRight1 + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));
        int yArc2 = (int) (getHeight() - arcBottom - (float) y1 - arcRoundRadius * Math.sin(40 * 2 * Math.PI / 360));
        if (bobyArcMessage[1] == 1) {
            canvas.drawCircle(xArc2, yArc2, roundMentColor, paint5);
            canvas.drawCircle(xArc2, yArc2, roundMentColor2, paint6); // 是否画出右上方圆圈
        }

        String bobys2 = bobyArc[0];
        StaticLayout layout2 = new StaticLayout(bobys2, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        canvas.save();
        canvas.translate(xs / 3 - textWidthArc / 2, getHeight() - arcBottom - (float) y1 - textSize);
        layout2.draw(canvas);
        canvas.restore();

        String bobys3 = bobyArc[1];
        StaticLayout layout3 = new StaticLayout(bobys3, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        canvas.save();
        canvas.translate(xRight1 - textWidthArc / 2, getHeight() - arcBottom - (float) y1 - textSize);
        layout3.draw(canvas);
        canvas.restore();

        // bobyArc[0] maps to the left node and bobyArc[1] to the right one, for both label and id.
        // The y values are cast to int before arcRoundRadius is added.
        RoundMenuData object2 = new RoundMenuData();
        object2.setxDataStr((xs / 3 - arcRoundRadius));
        object2.setyDataStr((int) (getHeight() - arcBottom - (float) y1) - arcRoundRadius);
        object2.setxDataEnd((xs / 3 + arcRoundRadius));
        object2.setyDataEnd((int) (getHeight() - arcBottom - (float) y1) + arcRoundRadius);
        object2.setName(bobys2);
        object2.setId(bobyArcId[0]);
        datas.add(object2);

        RoundMenuData object3 = new RoundMenuData();
        object3.setxDataStr((xRight1 - arcRoundRadius));
        object3.setyDataStr((int) (getHeight() - arcBottom - (float) y1) - arcRoundRadius);
        object3.setxDataEnd((xRight1 + arcRoundRadius));
        object3.setyDataEnd((int) (getHeight() - arcBottom - (float) y1) + arcRoundRadius);
        object3.setName(bobys3);
        object3.setId(bobyArcId[1]);
        datas.add(object3);
    }

    /**
     * 3个圆点绘制
     *
     * @param canvas
     * @param centre
     * @param y
     */
    private void singuLarityNos(Canvas canvas, int centre, float y) {

        // The centre-bottom node is drawn first, at the same spot singuLarity uses.
        canvas.drawCircle(centre, getHeight() - arcBottom, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(centre, getHeight() - arcBottom, arcRoundRadius, paint3);

        int xArc = centre + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));
        float yArc = getHeight() - arcBottom - (int) (arcRoundRadius * Math.sin(40 * 2 * Math.PI / 360));
        if (bobyArcMessage[0] == 1) {
            canvas.drawCircle(xArc, yArc, roundMentColor, paint5);
            canvas.drawCircle(xArc, yArc, roundMentColor2, paint6); // 是否画出右上方圆圈
        }

        // 后续路径数据 画二次方程
        float ys = getHeight() - arcBottom - (roundLin + y + bitmap.getHeight() / 2); // 二级路径控制点
        // Same curve as in singuLarityTow: y1 is about ys / 4, for example 200 when ys is 800 and
        // the width is 1080.
        int xs = centre + 6;// 总长
        float as = (float) (ys / Math.pow(xs, 2));
        double ax = Math.pow(xs / 2, 2);
        double y1 = (as * ax);

        canvas.drawCircle(xs / 3, getHeight() - arcBottom - (float) y1, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(xs / 3, getHeight() - arcBottom - (float) y1, arcRoundRadius, paint3);

        int xArc1 = xs / 3 + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));
        int yArc1 = (int) (getHeight() - arcBottom - (float) y1 - arcRoundRadius * Math.sin(40 * 2 * Math.PI / 360));
        if (bobyArcMessage[1] == 1) {
            canvas.drawCircle(xArc1, yArc1, roundMentColor, paint5);
            canvas.drawCircle(xArc1, yArc1, roundMentColor2, paint6); // 是否画出右上方圆圈
        }
        int xRight1 = getWidth() + 12 - (xs / 3);
        canvas.drawCircle(xRight1, getHeight() - arcBottom - (float) y1, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(xRight1, getHeight() - arcBottom - (float) y1, arcRoundRadius, paint3);

        int xArc2 = xRight1 + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));
        int yArc2 = (int) (getHeight() - arcBottom - (float) y1 - arcRoundRadius * Math.sin(40 * 2 * Math.PI / 360));
        if (bobyArcMessage[2] == 1) {
            canvas.drawCircle(xArc2, yArc2, roundMentColor, paint5);
            canvas.drawCircle(xArc2, yArc2, roundMentColor2, paint6); // 是否画出右上方圆圈
        }

        // The label and id at the centre bottom come from index 1, those on the left from index 0
        // and those on the right from index 2.
        String bobys = bobyArc[1];
        int textWidthArc = (int) paint4.measureText("一二三");
        StaticLayout layout = new StaticLayout(bobys, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        canvas.save();
        canvas.translate(centre - textWidthArc / 2, getHeight() - arcBottom - textSize);
        layout.draw(canvas);
        canvas.restore();

        String bobys2 = bobyArc[0];
        StaticLayout layout2 = new StaticLayout(bobys2, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        canvas.save();
        canvas.translate(xs / 3 - textWidthArc / 2, getHeight() - arcBottom - (float) y1 - textSize);
        layout2.draw(canvas);
        canvas.restore();

        String bobys3 = bobyArc[2];
        StaticLayout layout3 = new StaticLayout(bobys3, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        canvas.save();
        canvas.translate(xRight1 - textWidthArc / 2, getHeight() - arcBottom - (float) y1 - textSize);
        layout3.draw(canvas);
        canvas.restore();

        // Entries are added centre, left, right. The tap search follows this order, which only
        // matters where boxes overlap.
        RoundMenuData object1 = new RoundMenuData();
        object1.setxDataStr(centre - arcRoundRadius);
        object1.setyDataStr(getHeight() - arcBottom - arcRoundRadius);
        object1.setxDataEnd(centre + arcRoundRadius);
        object1.setyDataEnd(getHeight() - arcBottom + arcRoundRadius);
        object1.setName(bobys);
        object1.setId(bobyArcId[1]);
        datas.add(object1);

        RoundMenuData object2 = new RoundMenuData();
        object2.setxDataStr((xs / 3 - arcRoundRadius));
        object2.setyDataStr((int) (getHeight() - arcBottom - (float) y1) - arcRoundRadius);
        object2.setxDataEnd((xs / 3 + arcRoundRadius));
        object2.setyDataEnd((int) (getHeight() - arcBottom - (float) y1) + arcRoundRadius);
        object2.setName(bobys2);
        object2.setId(bobyArcId[0]);
        datas.add(object2);

        RoundMenuData object3 = new RoundMenuData();
        object3.setxDataStr((xRight1 - arcRoundRadius));
        object3.setyDataStr((int) (getHeight() - arcBottom - (float) y1) - arcRoundRadius);
        object3.setxDataEnd((xRight1 + arcRoundRadius));
        object3.setyDataEnd((int) (getHeight() - arcBottom - (float) y1) + arcRoundRadius);
        object3.setName(bobys3);
        object3.setId(bobyArcId[2]);
        datas.add(object3);
    }

    /**
     * 4个圆点绘制
     *
     * @param canvas
     * @param centre
     * @param y
     */
    private void singuLarityWan(Canvas canvas, int centre, float y) {

        // 后续路径数据 画二次方程
        float ys = getHeight() - arcBottom - (roundLin + y + bitmap.getHeight() / 2); // 二级路径控制点
        int xs = centre + 6;// 总长
        float as = (float) (ys / Math.pow(xs, 2));
        double ax = Math.pow(xs / 2, 2);
        double y1 = (as * ax);

        // The inner pair sits on a row arcBottomRound above the arc bottom, and the outer pair on
        // the row y1 above it.
        float bottom = getHeight() - arcBottom - arcBottomRound;

        // xs / 5 * 3 divides first: xs 546 gives 109 * 3 = 327 rather than 327.6. The mirrored
        // inner node is at getWidth() + 12 - 327 = 765 for width 1080.
        canvas.drawCircle(xs / 5 * 3, bottom, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(xs / 5 * 3, bottom, arcRoundRadius, paint3);

        int x2 = xs / 5 * 3 + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));
        float y2 = getHeight() - arcBottom - arcBottomRound - (int) (arcRoundRadius * Math.sin(40 * 2 * Math.PI / 360));
        if (bobyArcMessage[1] == 1) {
            canvas.drawCircle(x2, y2, roundMentColor, paint5);
            canvas.drawCircle(x2, y2, roundMentColor2, paint6); // 是否画出右上方圆圈
        }

        int xRight1 = getWidth() + 12 - (xs / 5 * 3);

        canvas.drawCircle(xRight1, getHeight() - arcBottom - arcBottomRound, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(xRight1, getHeight() - arcBottom - arcBottomRound, arcRoundRadius, paint3);

        int xArc2 = xRight1 + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));

        // The right inner badge reuses y2 from the left inner node because both nodes share a row.
        if (bobyArcMessage[2] == 1) {
            canvas.drawCircle(xArc2, y2, roundMentColor, paint5);
            canvas.drawCircle(xArc2, y2, roundMentColor2, paint6); // 是否画出右上方圆圈
        }

        canvas.drawCircle(xs / 3, getHeight() - arcBottom - (float) y1, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(xs / 3, getHeight() - arcBottom - (float) y1, arcRoundRadius, paint3);

        int xArc1 = xs / 3 + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));
        int yArc1 = (int) (getHeight() - arcBottom - (float) y1 - arcRoundRadius * Math.sin(40 * 2 * Math.PI / 360));
        if (bobyArcMessage[0] == 1) {
            canvas.drawCircle(xArc1, yArc1, roundMentColor, paint5);
            canvas.drawCircle(xArc1, yArc1, roundMentColor2, paint6); // 是否画出右上方圆圈
        }

        // Left to right, for width 1080, the nodes are at x 182, 327, 765 and 910, showing
        // bobyArc[0], [1], [2] and [3].
        int xRight = getWidth() + 12 - (xs / 3);
        canvas.drawCircle(xRight, getHeight() - arcBottom - (float) y1, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(xRight, getHeight() - arcBottom - (float) y1, arcRoundRadius, paint3);

        int xArc3 = xRight + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));
        int yArc3 = (int) (getHeight() - arcBottom - (float) y1 - arcRoundRadius * Math.sin(40 * 2 * Math.PI / 360));
        if (bobyArcMessage[3] == 1) {
            canvas.drawCircle(xArc3, yArc3, roundMentColor, paint5);
            canvas.drawCircle(xArc3, yArc3, roundMentColor2, paint6); // 是否画出右上方圆圈
        }

        String bobys = bobyArc[1];
        int textWidthArc = (int) paint4.measureText("一二三");
        StaticLayout layout = new StaticLayout(bobys, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        canvas.save();
        canvas.translate(xs / 5 * 3 - textWidthArc / 2, getHeight() - arcBottom - arcBottomRound - textSize);
        layout.draw(canvas);
        canvas.restore();

        String bobys4 = bobyArc[2];
        StaticLayout layout4 = new StaticLayout(bobys4, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        canvas.save();
        canvas.translate(xRight1 - textWidthArc / 2, getHeight() - arcBottom - arcBottomRound - textSize);
        layout4.draw(canvas);
        canvas.restore();

        String bobys2 = bobyArc[0];
        StaticLayout layout2 = new StaticLayout(bobys2, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        canvas.save();
        canvas.translate(xs / 3 - textWidthArc / 2, getHeight() - arcBottom - (float) y1 - textSize);
        layout2.draw(canvas);
        canvas.restore();

        String bobys3 = bobyArc[3];
        StaticLayout layout3 = new StaticLayout(bobys3, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        canvas.save();
        canvas.translate(xRight - textWidthArc / 2, getHeight() - arcBottom - (float) y1 - textSize);
        layout3.draw(canvas);
        canvas.restore();

        // Ids follow the labels' indices, so a tap reports the id that belongs to the text shown
        // in that box.
        RoundMenuData object1 = new RoundMenuData();
        object1.setxDataStr(xs / 5 * 3 - arcRoundRadius);
        object1.setyDataStr(getHeight() - arcBottom - arcBottomRound - arcRoundRadius);
        object1.setxDataEnd(xs / 5 * 3 + arcRoundRadius);
        object1.setyDataEnd(getHeight() - arcBottom - arcBottomRound + arcRoundRadius);
        object1.setName(bobys);
        object1.setId(bobyArcId[1]);
        datas.add(object1);

        RoundMenuData object4 = new RoundMenuData();
        object4.setxDataStr((xRight1 - arcRoundRadius));
        object4.setyDataStr(getHeight() - arcBottom - arcBottomRound - arcRoundRadius);
        object4.setxDataEnd((xRight1 + arcRoundRadius));
        object4.setyDataEnd(getHeight() - arcBottom - arcBottomRound + arcRoundRadius);
        object4.setName(bobys4);
        object4.setId(bobyArcId[2]);
        datas.add(object4);

        RoundMenuData object2 = new RoundMenuData();
        object2.setxDataStr((xs / 3 - arcRoundRadius));
        object2.setyDataStr((int) (getHeight() - arcBottom - (float) y1) - arcRoundRadius);
        object2.setxDataEnd((xs / 3 + arcRoundRadius));
        object2.setyDataEnd((int) (getHeight() - arcBottom - (float) y1) + arcRoundRadius);
        object2.setName(bobys2);
        object2.setId(bobyArcId[0]);
        datas.add(object2);

        RoundMenuData object3 = new RoundMenuData();
        object3.setxDataStr((xRight - arcRoundRadius));
        object3.setyDataStr((int) (getHeight() - arcBottom - (float) y1) - arcRoundRadius);
        object3.setxDataEnd((xRight + arcRoundRadius));
        object3.setyDataEnd((int) (getHeight() - arcBottom - (float) y1) + arcRoundRadius);
        object3.setName(bobys3);
        object3.setId(bobyArcId[3]);
        datas.add(object3);

    }

    /**
     * 5个圆点
     *
     * @param canvas
     * @param centre
     * @param y
     */
    private void singuLarityWu(Canvas canvas, int centre, float y) {
        // With five follow-ups, a centre-bottom node fed by index 2 is added to the four positions
        // of singuLarityWan.
        canvas.drawCircle(centre, getHeight() - arcBottom, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(centre, getHeight() - arcBottom, arcRoundRadius, paint3);

        int xArc = centre + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));
        float yArc = getHeight() - arcBottom - (int) (arcRoundRadius * Math.sin(40 * 2 * Math.PI / 360));
        if (bobyArcMessage[2] == 1) {
            canvas.drawCircle(xArc, yArc, roundMentColor, paint5);
            canvas.drawCircle(xArc, yArc, roundMentColor2, paint6); // 是否画出右上方圆圈
        }

        // 后续路径数据 画二次方程
        float ys = getHeight() - arcBottom - (roundLin + y + bitmap.getHeight() / 2); // 二级路径控制点
        int xs = centre + 6;// 总长
        float as = (float) (ys / Math.pow(xs, 2));
        double ax = Math.pow(xs / 2, 2);
        double y1 = (as * ax);

        float bottom2 = getHeight() - arcBottom - arcBottomRound;
        canvas.drawCircle(xs / 5 * 3, bottom2, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(xs / 5 * 3, bottom2, arcRoundRadius, paint3);

        int x2 = xs / 5 * 3 + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));
        float y2 = getHeight() - arcBottom - 45 - (int) (arcRoundRadius * Math.sin(40 * 2 * Math.PI / 360));
        if (bobyArcMessage[1] == 1) {
            canvas.drawCircle(x2, y2, roundMentColor, paint5);
            canvas.drawCircle(x2, y2, roundMentColor2, paint6); // 是否画出右上方圆圈
        }
        int xRight1 = getWidth() + 12 - (xs / 5 * 3);
        canvas.drawCircle(xRight1, bottom2, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(xRight1, bottom2, arcRoundRadius, paint3); // 第三个点

        int xArc3 = xRight1 + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));
        // The inner right badge reuses y2 from the inner left node on the same row.
        if (bobyArcMessage[3] == 1) {
            canvas.drawCircle(xArc3, y2, roundMentColor, paint5);
            canvas.drawCircle(xArc3, y2, roundMentColor2, paint6); // 是否画出右上方圆圈
        }

        canvas.drawCircle(xs / 3, getHeight() - arcBottom - (float) y1, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(xs / 3, getHeight() - arcBottom - (float) y1, arcRoundRadius, paint3);

        int xArc1 = xs / 3 + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));
        int yArc1 = (int) (getHeight() - arcBottom - (float) y1 - arcRoundRadius * Math.sin(40 * 2 * Math.PI / 360));
        if (bobyArcMessage[0] == 1) {
            canvas.drawCircle(xArc1, yArc1, roundMentColor, paint5);
            canvas.drawCircle(xArc1, yArc1, roundMentColor2, paint6); // 是否画出右上方圆圈
        }

        int xRight = getWidth() + 12 - (xs / 3);
        canvas.drawCircle(xRight, getHeight() - arcBottom - (float) y1, arcRoundRadius + roundLinWidth, paint2);
        canvas.drawCircle(xRight, getHeight() - arcBottom - (float) y1, arcRoundRadius, paint3);

        int xArc4 = xRight + (int) (arcRoundRadius * Math.cos(40 * 2 * Math.PI / 360));
        int yArc4 = (int) (getHeight() - arcBottom - (float) y1 - arcRoundRadius * Math.sin(40 * 2 * Math.PI / 360));
        if (bobyArcMessage[4] == 1) {
            canvas.drawCircle(xArc4, yArc4, roundMentColor, paint5);
            canvas.drawCircle(xArc4, yArc4, roundMentColor2, paint6); // 是否画出右上方圆圈
        }

        // Indices shift against singuLarityWan: inner left is 1, inner right 3, centre 2, outer
        // left 0 and outer right 4.
        String bobys = bobyArc[1];
        int textWidthArc = (int) paint4.measureText("一二三");
        StaticLayout layout = new StaticLayout(bobys, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        canvas.save();
        canvas.translate(xs / 5 * 3 - textWidthArc / 2, getHeight() - arcBottom - arcBottomRound - textSize);
        layout.draw(canvas);
        canvas.restore();

        String bobys4 = bobyArc[3];
        StaticLayout layout4 = new StaticLayout(bobys4, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        canvas.save();
        canvas.translate(xRight1 - textWidthArc / 2, getHeight() - arcBottom - arcBottomRound - textSize);
        layout4.draw(canvas);
        canvas.restore();

        String bobys5 = bobyArc[2];
        StaticLayout layout5 = new StaticLayout(bobys5, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        canvas.save();
        canvas.translate(centre - textWidthArc / 2, getHeight() - arcBottom - textSize);
        layout5.draw(canvas);
        canvas.restore();

        String bobys2 = bobyArc[0];
        StaticLayout layout2 = new StaticLayout(bobys2, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        canvas.save();
        canvas.translate(xs / 3 - textWidthArc / 2, getHeight() - arcBottom - (float) y1 - textSize);
        layout2.draw(canvas);
        canvas.restore();

        String bobys3 = bobyArc[4];
        StaticLayout layout3 = new StaticLayout(bobys3, paintText, textWidthArc, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        canvas.save();
        canvas.translate(xRight - textWidthArc / 2, getHeight() - arcBottom - (float) y1 - textSize);
        layout3.draw(canvas);
        canvas.restore();

        // Hit entries are added inner left, inner right, centre, outer left, outer right, each
        // with the id at the same index as its label.
        RoundMenuData object1 = new RoundMenuData();
        object1.setxDataStr(xs / 5 * 3 - arcRoundRadius);
        object1.setyDataStr(getHeight() - arcBottom - arcBottomRound - arcRoundRadius);
        object1.setxDataEnd(xs / 5 * 3 + arcRoundRadius);
        object1.setyDataEnd(getHeight() - arcBottom - arcBottomRound + arcRoundRadius);
        object1.setName(bobys);
        object1.setId(bobyArcId[1]);
        datas.add(object1);

        RoundMenuData object4 = new RoundMenuData();
        object4.setxDataStr((xRight1 - arcRoundRadius));
        object4.setyDataStr(getHeight() - arcBottom - arcBottomRound - arcRoundRadius);
        object4.setxDataEnd((xRight1 + arcRoundRadius));
        object4.setyDataEnd(getHeight() - arcBottom - arcBottomRound + arcRoundRadius);
        object4.setName(bobys4);
        object4.setId(bobyArcId[3]);
        datas.add(object4);

        RoundMenuData object5 = new RoundMenuData();
        object5.setxDataStr(centre - arcRoundRadius);
        object5.setyDataStr(getHeight() - arcBottom - arcRoundRadius);
        object5.setxDataEnd(centre + arcRoundRadius);
        object5.setyDataEnd(getHeight() - arcBottom + arcRoundRadius);
        object5.setName(bobys5);
        object5.setId(bobyArcId[2]);
        datas.add(object5);

        RoundMenuData object2 = new RoundMenuData();
        object2.setxDataStr((xs / 3 - arcRoundRadius));
        object2.setyDataStr((int) (getHeight() - arcBottom - (float) y1) - arcRoundRadius);
        object2.setxDataEnd((xs / 3 + arcRoundRadius));
        object2.setyDataEnd((int) (getHeight() - arcBottom - (float) y1) + arcRoundRadius);
        object2.setName(bobys2);
        object2.setId(bobyArcId[0]);
        datas.add(object2);

        RoundMenuData object3 = new RoundMenuData();
        object3.setxDataStr((xRight - arcRoundRadius));
        object3.setyDataStr((int) (getHeight() - arcBottom - (float) y1) - arcRoundRadius);
        object3.setxDataEnd((xRight + arcRoundRadius));
        object3.setyDataEnd((int) (getHeight() - arcBottom - (float) y1) + arcRoundRadius);
        object3.setName(bobys3);
        object3.setId(bobyArcId[4]);
        datas.add(object3);
    }

    /**
     * Pinch listener given to the ScaleGestureDetector. It accepts the start of a pinch and
     * changes nothing on scale or end, so pinches leave the diagram as drawn.
     */
    public class ScaleGesture implements ScaleGestureDetector.OnScaleGestureListener {
        private View mVSouce;

        private float beforeFactor;
        private float mPivotX, mPivotY;

        public void setSourceView(View destinyView) {
            this.mVSouce = destinyView;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false tells the detector this step was not consumed, so it keeps measuring
            // the factor from the last accepted event.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector is fed first and its result saved, so the gesture detector below
        // still sees each event.
        boolean retVal = detector.onTouchEvent(event);

        // The gesture detector call comes before ||, so short-circuiting can never skip it. A true
        // from either detector marks the event consumed; otherwise View's own handling decides.
        retVal = mGestureDetector.onTouchEvent(event) || retVal;

        return retVal || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputed on each size change; onDraw's clip and onScroll's limits both depend on it.
        mContentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        mContentRect2.set(mContentRect);
    }

    /**
     * Tap and drag handling. dx and dy hold the finger movement of the latest scroll step.
     */
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        private int dy, dx;
        private boolean isClick = false;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false leaves the down event to the scale detector's result and View's
            // default handling in onTouchEvent.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // These coordinates are view-local, the same space the hit boxes were recorded in
            // during onDraw. This view's own scroll offset is not added.
            float x = e.getX();
            float y = e.getY();

            // Boxes are searched in insertion order and the first one containing the point wins. A
            // point exactly on an edge matches none.
            for (int i = 0; i < datas.size(); i++) {
                RoundMenuData ml = datas.get(i);
                if (x > ml.getxDataStr() && x < ml.getxDataEnd() && y > ml.getyDataStr() && y < ml.getyDataEnd()) {
                    if (menuClick != null) {
                        menuClick.RoundMenuClick(ml.getId(), ml.getType(), ml.getName(), ml.getIs007());
                    }
                    return true; // 如果点击了菜单 则事件不继续传递
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the old position minus the new one, so negating them
            // gives the finger's movement: dragging up 10 px gives distanceY 10 and dy -10.
            dy = (int) -distanceY;
            dx = (int) -distanceX;
            // With this view unscrolled, mScrollYs is -dy. The larger absolute value picks the
            // axis, and a tie goes to horizontal.
            int mScrollYs = getScrollY() - dy;
            int mScrollXs = getScrollX() - dx;
            if (Math.abs(mScrollYs) > Math.abs(mScrollXs)) {
                // Finger moving up: the layout scrolls by getScrollY() - dy, for example 10 px,
                // only while its scrollY is at most mContentRect.bottom minus its own height.
                // linearLayout must be set through setLinearLayout before any drag.
                if (mScrollYs > 0) {
                    if (linearLayout.getScrollY() <= mContentRect.bottom - linearLayout.getHeight())
                        linearLayout.scrollBy(getScrollX(), getScrollY() - dy);// y向下滑动时，加大地图卷轴值，上滑时，减小
                } else {
                    // Finger moving down: the step is taken only if it keeps the layout's scrollY
                    // at 0 or above. Otherwise it scrolls by 0 and stays put, so it can stop short
                    // of exactly 0.
                    if (linearLayout.getScrollY() - dy >= 0)
                        linearLayout.scrollBy(getScrollX(), getScrollY() - dy);
                    else
                        linearLayout.scrollBy(getScrollX(), 0);
                }
            } else {
                // Horizontal drags work the same way against mContentRect.right minus the layout
                // width, and here the upper check includes the pending step -dx.
                if (mScrollXs > 0) {
                    if (linearLayout.getScrollX() - dx <= mContentRect.right - linearLayout.getWidth())
                        linearLayout.scrollBy(getScrollX() - dx, getScrollY());
                } else {
                    if (linearLayout.getScrollX() - dx >= 0)
                        linearLayout.scrollBy(getScrollX() - dx, getScrollY());
                    else
                        linearLayout.scrollBy(0, getScrollY());
                }
            }
            // Returns false even when the layout moved, so the scroll is reported as not consumed.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * Must be called before any drag, because onScroll uses this layout directly.
     */
    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    public interface onRoundMenuClick { // 点击回调接口
        /**
         * Receives the tapped entry's id, its type (1 for reasons, 2 for the conclusion), its name
         * and its is007 value.
         */
        void RoundMenuClick(int id, int type, String name, int is007);
    }

    /**
     * Cuts a string to its first length characters; null and shorter strings come back unchanged.
     */
    public static String substring(String str, int length) {
        if (str != null && str.length() > length) {
            return str.substring(0, length);
        }
        return str;
    }

    /**
     * Strings over nine characters become their first nine plus an ellipsis, twelve characters in
     * all; an 11-character title keeps 9 and gains the dots.
     */
    public static String subStringWithLen9(String str) {
        if (str != null && str.length() > 9) {
            return str.substring(0, 9) + "...";
        }
        return str;
    }

    public void setReasonsData(List<LogicData.Reason> reasons, LogicData.Result result, List<LogicData.Followway> followway) {
        // Each list is optional. null keeps the arrays from the previous call, a non-null list
        // replaces them whole, and an empty list gives empty arrays, which onDraw skips.
        if (reasons != null) {
            boby = new String[reasons.size()];
            bobyId = new int[reasons.size()];
            bobyMessage = new int[reasons.size()];
            is007 = new int[reasons.size()];

            LogicData.Reason reason;
            for (int i = 0; i < reasons.size(); i++) {
                reason = reasons.get(i);
                // Titles must be non-null because length() is called on them. Anything past eight
                // characters is dropped with no ellipsis.
                if (reason.getTitle().length() > 8) {
                    boby[i] = substring(reason.getTitle(), 8);
                } else {
                    boby[i] = reason.getTitle();
                }
                bobyId[i] = reason.getReasonid();
                // Only the value 1 draws this node's badge in onDraw.
                bobyMessage[i] = reason.isHasupdate();
                is007[i] = reason.isIs007();
            }
        }

        if (result != null) {
            // Conclusion titles over nine characters get an ellipsis, unlike reason and follow-up
            // titles.
            if (result.getTitle().length() > 9) {
                bobyLin = subStringWithLen9(result.getTitle());
            } else {
                bobyLin = result.getTitle();
            }
            bobyLinId = result.getResultid();
            bobyLinMessage = result.isHasupdate();
        }

        if (followway != null) {
            bobyArc = new String[followway.size()];
            bobyArcId = new int[followway.size()];
            bobyArcMessage = new int[followway.size()];

            LogicData.Followway reason;
            for (int i = 0; i < followway.size(); i++) {
                reason = followway.get(i);
                // Follow-up titles keep at most six characters; onDraw lays them out at a
                // three-character width.
                if (reason.getTitle().length() > 6) {
                    bobyArc[i] = new String(substring(reason.getTitle(), 6));
                } else {
                    bobyArc[i] = reason.getTitle();
                }
                bobyArcId[i] = reason.getFollowwayid();
                bobyArcMessage[i] = reason.isHasupdate();
            }
        }

        // Re-reads dimensions, so a type stored through setType since the last call takes effect.
        // The offsets are applied to fresh base values, not added again.
        getDimens();

        // Schedules a redraw on the next animation frame. The new hit boxes exist only after that
        // draw, so taps before it use the old ones.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setClick(onRoundMenuClick menuclick) {
        this.menuClick = menuclick;
    }

    public int getType() {
        return type;
    }

    /**
     * Only stores the mode; sizes change at the next getDimens, which setReasonsData runs, so call
     * this before setReasonsData.
     */
    public void setType(int type) {
        this.type = type;
    }

}
