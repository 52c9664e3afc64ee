/*
 * Shows one picture from the Intent's data Uri in a PhotoView and offers a delete action that
 * reports back to the caller. initView first tries BitmapUtil.readBitmapFromUri and falls back to
 * MediaStore when that returns null; read errors are only logged, which leaves the view empty. The
 * back button finishes without setting a result, so the caller receives a cancel.
 */
package com.cyleza.ui.interactive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.cyleza.R;
import com.cyleza.photoview.PhotoView;
import com.cyleza.photoview.PhotoViewAttacher;
import com.cyleza.ui.BaseActivity;
import com.cyleza.utils.BitmapUtil;
import com.cyleza.utils.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 进行图片编辑的主界面
 */
public class EditPicActivity extends BaseActivity {
	private static final String TAG = EditPicActivity.class.getSimpleName();
	private PhotoView mImageView;
	private PhotoViewAttacher mAttacher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_pic);
		initTitle();
		initView();
	}
	
	private void initView() {
		mImageView = (PhotoView) findViewById(R.id.iv_edit_pic);
		Intent it = getIntent();
		// Without an Intent nothing is loaded and the view stays blank.
		if(it != null){
			Uri uri = it.getData();
			LogUtils.d(TAG, "\u67e5\u770b\u7684\u56fe\u7247URL\uff1a" + uri);
			try {
				Bitmap bm = BitmapUtil.readBitmapFromUri(this, uri);
				if(bm == null){
					// This fallback reads through the content resolver and can throw
					// FileNotFoundException or IOException, both caught below.
					bm = MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
				}
				mImageView.setImageBitmap(bm);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void initTitle(){
        setBarTitle(R.string.edit_pic_title);
        setBarBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        setBarRightText(R.string.del);
        setBarRightTxtListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("edit", "del");
				// RESULT_OK with edit="del" tells the caller to remove this picture.
				setResult(RESULT_OK,it);
				finish();
			}
		});
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
