/*
 * Supplies the drawables for images inside HTML text shown in a TextView. getDrawable returns an
 * empty placeholder at once and starts an asynchronous load through the shared ImageLoader. When
 * the bitmap arrives, the listener scales it if it is wider than the text area, stores it in the
 * placeholder, sets its bounds and re-applies the TextView's text so the line is laid out again at
 * the new size. The size limits are computed once, in the constructor.
 */
package com.cyleza.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class AsImageGetter implements Html.ImageGetter {
	private static final String TAG = AsImageGetter.class.getSimpleName();
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.defaulthead)
            .showImageForEmptyUri(R.drawable.defaulthead)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    private int bitMapWidth;
    private int bitMapHeighthMax;
    private TextView mTextView;

    public AsImageGetter(Context context,TextView txt) {
    	mContext = context;
    	mTextView = txt;
    	// Maximum image width in pixels: the screen width minus a 20dp margin.
    	bitMapWidth = getBitMapWidth(context);
    	// Height cap of 200dp, applied only to images that exceed the width limit.
    	bitMapHeighthMax = DensityUtil.dip2px(context, 200);
        }
 
    @Override 
    public Drawable getDrawable(String source) {
    	// Until the load completes, the placeholder has no bitmap and empty bounds, so it takes up
    	// no space in the text.
    	final URLDrawable drawable = new URLDrawable();
    	imageLoader.loadImage(source, new SimpleImageLoadingListener(){
    		@Override
    		public void onLoadingComplete(String imageUri, View view,
    				Bitmap loadedImage) {
    			Bitmap bitmap = loadedImage;
    			// Scale down images wider than the text area, capping the height
    			if (loadedImage.getWidth() > bitMapWidth) {
    				int H = loadedImage.getHeight();
    				if (H > bitMapHeighthMax) {
    					H = bitMapHeighthMax;
    				}
    				// extractThumbnail scales and centre-crops to exactly bitMapWidth by H. For
    				// example, with a 1060px limit and a 600px cap, a 1200x900 image becomes
    				// 1060x600. Images narrower than the limit keep their size whatever their
    				// height.
    				bitmap = ThumbnailUtils.extractThumbnail(loadedImage, bitMapWidth, H);
				}
    			drawable.bitmap = bitmap;
        		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        		mTextView.invalidate();
        		// Setting the same text again makes the TextView re-measure its image spans, so
        		// the bounds set above take effect.
        		mTextView.setText(mTextView.getText());
    		}
    	});
        return drawable;
    }

     
    /**
     * Placeholder handed back before loading ends; draw paints the late-set bitmap at the origin
     * once it is no longer null.
     */
    private class URLDrawable extends BitmapDrawable {
    protected Bitmap bitmap;
     
    @Override 
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, getPaint());
    }
}
    
    /**
     * Reads the default display's full width in pixels and subtracts the 20dp margin.
     */
    private int getBitMapWidth(Context context){
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth() - DensityUtil.dip2px(context, 20);
    }
}
