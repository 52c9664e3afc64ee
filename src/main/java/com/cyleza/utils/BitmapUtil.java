/*
 * Loads downscaled bitmaps through a content resolver and Base64-encodes audio files read from a
 * path; both are stateless static helpers.
 */
package com.cyleza.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cyleza.http.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * 从uri中读取bitmap
	 * 
	 * @param context	文件上下文
	 * @param uri		文件uri
	 * @return			bitmap
	 */
	public static Bitmap readBitmapFromUri(Context context, Uri uri) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The default subsampling of 2 decodes half the width and half the height, a quarter of
		// the pixels.
		options.inSampleSize = 2;
		File f = new File(uri.toString());
		if (f != null) {
			try {
				// 根据文件大小计算采样率
				if (Util.GetFileSizeToMb(Util.getFileSize(f)) > 1) {
					options.inSampleSize = 5;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		AssetFileDescriptor sourceFd = null;
		try {
			// If the URI cannot be opened, the FileNotFoundException is printed and null is
			// returned after the finally block.
			sourceFd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
			bitmap = BitmapFactory.decodeFileDescriptor(sourceFd.getFileDescriptor(), null, options);
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (sourceFd != null) {
				try {
					/* 释放文件描述符 */
					sourceFd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * 将amr音频转为base64字符串
	 */
    public static String amrToString(String amrPath) throws Exception{  
    	
        File file = new File(amrPath);  
        InputStream is = new FileInputStream(file);  
        byte[] data;  
        byte[] buffer = new byte[1024];  
        int len = 0;  
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();  
        while ((len = is.read(buffer)) != -1) {  
            bStream.write(buffer, 0, len);  
        }  
        data = bStream.toByteArray();  
        // The whole file is buffered in memory in 1024-byte reads before encoding, so memory use
        // grows with file size.
        String s1 = new String(Base64Encoder.encode(data));
        bStream.close();  
        is.close();  
        return s1;  
    }
}
