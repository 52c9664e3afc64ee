/*
 * A RatingBar that changes its star artwork with the rating. setRating picks one of three layered
 * drawables and passes it through tileify, which rebuilds the layers so their bitmaps tile
 * horizontally inside rounded shapes. The progress layers are wrapped in left-gravity
 * ClipDrawables, so the bar's level shows only the filled fraction.
 */
package com.cyleza.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RatingBar;

import com.cyleza.R;

/**
 * 自定义RatingBar
 */
public class MyRatingBar extends RatingBar {
	private static final String TAG = MyRatingBar.class.getSimpleName();
	private Context context;
	
	public MyRatingBar(Context context) {
		super(context);
		this.context=context;
	}

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public MyRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}
	@Override
    public void setRating(float rating) {
        super.setRating(rating);  
        // If the superclass constructor calls setRating before this.context is assigned, the null
        // check skips the swap. Only values up to 3 and exactly 4 or 5 change the artwork; 3.5 or
        // 4.5 keep whatever drawable was set last.
        if(Build.VERSION.SDK_INT > 13 && context!=null){
	        if(rating <= 3){
	        	Drawable drawable = tileify(context.getResources().getDrawable(R.drawable.my_ratingbar_bg), false);
	        	setProgressDrawable(drawable);
	        }  
	        if(rating == 4){
	        	Drawable drawable = tileify(context.getResources().getDrawable(R.drawable.my_ratingbar_bg2), false);
	        	setProgressDrawable(drawable);
	        }  
	        if(rating == 5){
	        	Drawable drawable = tileify(context.getResources().getDrawable(R.drawable.my_ratingbar_bg3), false);
	        	setProgressDrawable(drawable);
	        }
        }
    }
	private Drawable tileify(Drawable drawable, boolean clip) {
		if (drawable instanceof LayerDrawable) {
			LayerDrawable background = (LayerDrawable) drawable;
			final int N = background.getNumberOfLayers();
			Drawable[] outDrawables = new Drawable[N];
			for (int i = 0; i < N; i++) {
				int id = background.getId(i);
				// The recursion passes clip=true only for layers whose id is progress or
				// secondaryProgress; the background layer stays unclipped.
				outDrawables[i] = tileify(background.getDrawable(i),(id == android.R.id.progress || id == android.R.id.secondaryProgress));
			}
			LayerDrawable newBg = new LayerDrawable(outDrawables);
			// The ids are copied onto the new LayerDrawable so the progress bar can still find its
			// progress layers by id.
			for (int i = 0; i < N; i++) {
				newBg.setId(i, background.getId(i));
			}
			return newBg;
		} else if (drawable instanceof BitmapDrawable) {
			final Bitmap tileBitmap = ((BitmapDrawable) drawable).getBitmap();
			final ShapeDrawable shapeDrawable = new ShapeDrawable(getDrawableShape());
			// REPEAT tiles the star bitmap across the width; CLAMP repeats its edge pixels if the
			// view is taller than the bitmap.
			final BitmapShader bitmapShader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT,Shader.TileMode.CLAMP) ;
			shapeDrawable.getPaint().setShader(bitmapShader);
			return (clip) ? new ClipDrawable(shapeDrawable,Gravity.LEFT,ClipDrawable.HORIZONTAL) : shapeDrawable;
		}
		// Any other drawable type is returned as it is, with no tiling or clipping.
		return drawable;
	}

	Shape getDrawableShape() {
		// Eight radii, one x and y pair per corner, give 5 px rounding on all four corners and no
		// inner cut-out.
		final float[] roundedCorners = new float[] {5, 5, 5, 5, 5, 5, 5, 5};
		return new RoundRectShape(roundedCorners, null, null);
	}
   
}
