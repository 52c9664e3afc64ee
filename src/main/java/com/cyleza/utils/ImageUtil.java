package com.cyleza.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cyleza.http.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera and gallery intents for picking a photo, and Bitmap to Base64 for uploads. Camera
 * photos go to the same "wlstock" folder as IntentUtil's.
 */
public class ImageUtil {

	/**
	 * Resolved once when the class loads, under the external storage root.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(), "wlstock");

	/** A new file name from the current time, e.g. "IMG_20150908_134000.jpg". */
	public static String getPhotoFileName() {
		// The quotes keep IMG literal; two calls in the same second give the same name.
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return format.format(new Date()) + ".jpg";
	}

	/** Full path of a camera photo saved under the given file name. */
	public static String pathForNewCameraPhoto(String fileName) {
		if (!PHOTO_DIR.exists()) {
			// Made before the path is handed to the camera, which writes the file there.
			PHOTO_DIR.mkdirs();
		}
		return new File(PHOTO_DIR, fileName).getAbsolutePath();
	}

	/** The camera writes the full picture to pathForNewCameraPhoto(fileName). */
	public static Intent getPickPhotoFromCameraIntent(String fileName) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera saves the full picture to this file rather than in the
		// result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pathForNewCameraPhoto(fileName))));
		return intent;
	}

	/** The picked image comes back as the result's data uri; with crop the gallery crops it first. */
	public static Intent getPickPhotoFromGalleryIntent(boolean crop) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		if (crop) {
			intent.putExtra("crop", "true");
		}
		return intent;
	}

	/** JPEG (quality 80) in Base64, one line. */
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// Base64 output is ASCII, so the platform charset does not change the string.
		return new String(Base64Encoder.encode(out.toByteArray()));
	}
}
