/*
 * A scan-to-login screen. The user takes a photo or picks one from the album, onActivityResult
 * turns the result into a Bitmap, decode reads a QR code from it, and scanLogin posts the code to
 * the server. A status ending in 001 reveals the confirm button, whose click runs confirmLogin and
 * finishes the screen on success. Any other status is shown as a toast through StatusJsonUtils.
 */
package com.cyleza.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.ui.BaseActivity;
import com.cyleza.utils.StatusJsonUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.squareup.okhttp.Request;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码登录：拍下（或从相册选取）电脑网页上的二维码，识别出 code 后提交 /User/scancodelogin，
 * 用户点“确认登录”再提交 /User/confirmcodelogin。
 */
public class ZxingActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CAMERA = 1;// 拍照
	private static final int REQUEST_ALBUM = 2;// 相册
	private TextView mHint;
	private TextView mConfirm;
	private HttpManagerTan managerTan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_activity);
		setBarTitle("扫一扫");
		// The bar's back button is routed to onClick, where R.id.back finishes the screen.
		setBarBackListener(this);
		managerTan = HttpManagerTan.getHttpManagerTan();
		mHint = (TextView) findViewById(R.id.tv_zxing_hint);
		mConfirm = (TextView) findViewById(R.id.tv_zxing_confirm);
		mConfirm.setOnClickListener(this);
		findViewById(R.id.tv_zxing_camera).setOnClickListener(this);
		findViewById(R.id.tv_zxing_album).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_zxing_camera:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.tv_zxing_album:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
			break;
		case R.id.tv_zxing_confirm:
			confirmLogin();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result ends here without a toast.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		// Without an output URI, the camera app returns a small thumbnail bitmap in the data
		// extra.
		if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
			// 相机返回的画面
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		String code = bitmap == null ? null : decode(bitmap);
		if (code == null) {
			showCustomToast("未识别到二维码，请重试");
		} else {
			scanLogin(code);
		}
	}

	/**
	 * 用 zxing 识别位图中的二维码，识别不出返回 null
	 */
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel: a 1000 by 1000 image needs a 4 MB array.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER spends more time searching for a code; the character set is used for the
		// decoded text.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (ReaderException e) {
			// ReaderException covers both finding no code and codes that fail their checks, and
			// both are reported as null.
			return null;
		}
	}

	private void scanLogin(String code) {
		showLoading();
		managerTan.postScancodeLogin(this, code, new ApiResponseInterface() {

			@Override
			public void onResponse(JSONObject json) {
				dimissLoading();
				String status = getStatus(json);
				// Only the suffix is checked; an empty status from getStatus fails here and goes
				// to the toast.
				if (status.endsWith("001")) {
					mHint.setText("已识别二维码，请确认在电脑上登录");
					mConfirm.setVisibility(View.VISIBLE);
				} else {
					showCustomToast(StatusJsonUtils.getStatus(status));
				}
			}

			@Override
			public void onError(Request request) {
				dimissLoading();
				showCustomToast("网络异常");
			}
		});
	}

	private void confirmLogin() {
		showLoading();
		// Sends no code; the confirm button this runs from is made visible by a successful
		// scanLogin.
		managerTan.postConfirmcoDelogin(this, new ApiResponseInterface() {

			@Override
			public void onResponse(JSONObject json) {
				dimissLoading();
				String status = getStatus(json);
				if (status.endsWith("001")) {
					showCustomToast("登录成功");
					// Finishing also leads to onDestroy, which calls endRequest for this screen.
					finish();
				} else {
					showCustomToast(StatusJsonUtils.getStatus(status));
				}
			}

			@Override
			public void onError(Request request) {
				dimissLoading();
				showCustomToast("网络异常");
			}
		});
	}

	/**
	 * 返回结果中的 status，取不到时为 ""
	 */
	private String getStatus(JSONObject json) {
		// Both a null reply and a missing status give "", so callers need no null checks.
		if (json == null) {
			return "";
		}
		try {
			return json.getString("status");
		} catch (JSONException e) {
			return "";
		}
	}

	@Override
	protected void onDestroy() {
		// Passes the simple class name, ZxingActivity, before the activity is torn down.
		managerTan.endRequest(getClass().getSimpleName());
		super.onDestroy();
	}
}
