/*
 * init must run before anything is recorded: it keeps the context and whatever default handler was
 * installed, then puts this object in its place. From then on every uncaught exception on any
 * thread reaches uncaughtException, which first writes the log and then delegates.
 */
package com.cyleza;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cyleza.utils.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常捕获: writes the crash with device and version info to files/crash/, then hands the
 * exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public void init(Context context) {
		mContext = context;
		// Read before the set call below. Reversed, this object would be stored as its own
		// successor and delegation would recurse.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		// Null when no handler existed before init. The crash is then only logged and the method
		// returns.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		// Second resolution names one file per second. FileWriter without append overwrites, so a
		// second crash within the same second replaces the first file.
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			writer.println("time=" + time);
			writer.println("versionName=" + Util.getVersionName(mContext));
			writer.println("versionCode=" + Util.getVersionCode(mContext));
			writer.println("model=" + Build.MODEL + " release=" + Build.VERSION.RELEASE);
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Log.e(TAG, "保存崩溃日志失败", e);
		}
	}
}
