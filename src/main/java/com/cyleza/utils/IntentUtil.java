/*
 * Starts the system camera or gallery for a result from an Activity or a Fragment. Camera launches
 * first need mounted external storage; they then create a wlstock folder there and a timestamped
 * jpg path that the camera writes to. The caller keeps the returned path or File to read the photo
 * when the result arrives.
 */
package com.cyleza.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.File;

public class IntentUtil {

	/**
	 * 跳转至拍照界面
	 */
	public static  String gotoTakePic(Activity context, int requestCode) {
		
		// Stays empty when storage is unavailable, so callers can test for "" instead of a path.
		String strImagePath = "";
		// 先检查内存卡是否可用
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File outDir = new File(
					Environment.getExternalStorageDirectory(), "wlstock"); // wlstock文件夹不存在则创建
			if (!outDir.exists()) {
				outDir.mkdir();
			}
			File outFile = new File(outDir,
					"wlstock_temp_image" + System.currentTimeMillis() + ".jpg"); // 使用系统时间来避免重名
			strImagePath = outFile.getAbsolutePath();

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set, the camera saves the full image to this file rather than
			// returning it in the result Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile)); // 保存照片地址
			context.startActivityForResult(intent, requestCode);
		} else {
			Toast.makeText(context, "内存卡不可用！", Toast.LENGTH_SHORT).show();
		}
		
		return strImagePath;
	}
	
	/**
	 * 跳转至相册
	 */
	public static void gotoGarrey(Activity context, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		// Picks from the shared gallery images.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		context.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 跳转至相册
	 */
	public static void gotoGarrey(Fragment fragment, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		fragment.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 跳转至拍照界面
	 */
	public static File gotoTakePic(Fragment fragment, int requestCode) {
		
		// Returns null instead of a File when storage is not mounted.
		File mCurrentPhotoFile = null;
		// 先检查内存卡是否可用
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File outDir = new File(
					Environment.getExternalStorageDirectory(), "wlstock"); // wlstock文件夹不存在则创建
			if (!outDir.exists()) {
				outDir.mkdir();
			}
			mCurrentPhotoFile = new File(outDir,
					"wlstock_temp_image" + System.currentTimeMillis() + ".jpg"); // 使用系统时间来避免重名

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile)); // 保存照片地址
			fragment.startActivityForResult(intent, requestCode);
		} else {
			Toast.makeText(fragment.getActivity(), "内存卡不可用！", Toast.LENGTH_SHORT).show();
		}
		
		return mCurrentPhotoFile;
	}
}
