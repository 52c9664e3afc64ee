/*
 * Displays a local PDF one page at a time. onCreate opens the file read-only along with the
 * renderer, showPage draws a page into a bitmap as wide as the screen, and the previous and next
 * buttons move the page index by one. The buttons are enabled only where a neighbouring page
 * exists. If opening fails, both are disabled and a message is shown. onDestroy closes the
 * renderer first, then the file descriptor.
 */
package com.cyleza.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;

import java.io.File;
import java.io.IOException;

/**
 * 查看下载好的 PDF（extra "path" 为本地文件路径），用 PdfRenderer 逐页画到 ImageView 上。
 */
public class PdfActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mPageImage;
	private TextView mPageNumber;
	private TextView mPrevious;
	private TextView mNext;
	private ParcelFileDescriptor mFileDescriptor;
	private PdfRenderer mRenderer;
	private int mPageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_activity);
		String path = getIntent().getStringExtra("path");
		File file = new File(path);
		setBarTitle(file.getName());
		setBarBackListener(this);
		mPageImage = (ImageView) findViewById(R.id.iv_pdf_page);
		mPageNumber = (TextView) findViewById(R.id.tv_pdf_page_number);
		mPrevious = (TextView) findViewById(R.id.tv_pdf_previous);
		mNext = (TextView) findViewById(R.id.tv_pdf_next);
		mPrevious.setOnClickListener(this);
		mNext.setOnClickListener(this);
		try {
			mFileDescriptor = ParcelFileDescriptor.open(file,
					ParcelFileDescriptor.MODE_READ_ONLY);
			mRenderer = new PdfRenderer(mFileDescriptor);
			showPage(0);
		} catch (IOException e) {
			e.printStackTrace();
			mPageNumber.setText("文件打开失败");
			mPrevious.setEnabled(false);
			mNext.setEnabled(false);
		}
	}

	/**
	 * 按屏幕宽度把第 index 页画成位图
	 */
	private void showPage(int index) {
		PdfRenderer.Page page = mRenderer.openPage(index);
		int width = getResources().getDisplayMetrics().widthPixels;
		// Keeps the page's aspect ratio: a 595x842 page on a 1080-pixel-wide screen gives 1080 *
		// 842 / 595 = 1528 in integer math.
		int height = width * page.getHeight() / page.getWidth();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Pages may leave areas transparent, so the bitmap is filled white first.
		bitmap.eraseColor(Color.WHITE);
		page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		// The renderer allows only one open page at a time, so the next showPage call depends on
		// this close.
		page.close();
		mPageImage.setImageBitmap(bitmap);
		mPageIndex = index;
		int count = mRenderer.getPageCount();
		mPageNumber.setText((index + 1) + "/" + count);
		mPrevious.setEnabled(index > 0);
		mNext.setEnabled(index + 1 < count);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_pdf_previous:
			showPage(mPageIndex - 1);
			break;
		case R.id.tv_pdf_next:
			showPage(mPageIndex + 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (mRenderer != null) {
				// Closed before the descriptor it reads from.
				mRenderer.close();
			}
			if (mFileDescriptor != null) {
				mFileDescriptor.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
