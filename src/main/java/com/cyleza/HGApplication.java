/*
 * Sets up process-wide state when the app starts: a crash handler, the two HTTP request managers,
 * the image loader, the "imei" and "pushtoken" preferences, a local copy of the bundled stock code
 * database, and LocalStockService. It also keeps a list of registered activities so that all of
 * them can be finished together. copyDb writes stockinfo.db only when the file is missing, so an
 * existing copy is never overwritten by the asset.
 */
package com.cyleza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyleza.http.OkHttpRequestManager;
import com.cyleza.http.RequestManager;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HGApplication extends Application {

	private String outDb;  //码表保存到本地的路径
	
	/** 列表Activity*/
	private List<Activity> mActivitys;
	
	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler exceptionHandler = new CrashHandler();
		mActivitys = new ArrayList<Activity>();
		exceptionHandler.init(getApplicationContext());
		initHttp();
		// 初始化imageloader
		initImageLoader(getApplicationContext());
		
		String imei = Util.getImei(this);
		// An empty or null IMEI is replaced by a random UUID, so the "imei" preference always gets
		// a value; "pushtoken" gets a fresh UUID on every start until the push receiver stores the
		// real client ID.
		if (TextUtils.isEmpty(imei)) {
			imei = UUID.randomUUID().toString();
		}
		PreferencesUtil.putString(this, "imei", imei);
		PreferencesUtil.putString(this, "pushtoken", UUID.randomUUID().toString());//初始化
		// 本地码表的处理
		copyDb();
		startLocalService();
	}

	/**
	 * 初始化分网络缓存
	 */
	private void initHttp() {
		RequestManager.init(this);
		OkHttpRequestManager.init(this);
	}
	
	/**
	 * Image threads run at priority 3 (NORM_PRIORITY 5 minus 2). LIFO order loads the most
	 * recently requested images first, and disc cache files are named by MD5.
	 */
	protected void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 复制股票码表
	 */
	private void copyDb(){
		try {
			// The parent folder of the database path is created when missing, since
			// FileOutputStream cannot create missing directories.
			outDb = getDatabasePath("stockinfo.db").getParent();
			File dirFile = new File(outDb);
			if (!dirFile.isDirectory()) {
				dirFile.mkdirs();
			}
			outDb += "/" + "stockinfo.db";
			File file = new File(outDb);
			if (!file.exists()) {
				copyDataBase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 复制
	 * @throws IOException
	 */
	private void copyDataBase() throws IOException {  

		// Open your local db as the input stream  
		InputStream myInput = getApplicationContext().getAssets().open("stockinfo.db");  

		// Open the empty db as the output stream  
		OutputStream myOutput = new FileOutputStream(outDb);  

		// transfer bytes from the inputfile to the outputfile  
		byte[] buffer = new byte[1024];  
		int length;  
		// read may return fewer bytes than the buffer holds, so only length bytes are written each
		// time; a 2500-byte asset may be copied as 1024, 1024 and 452 bytes.
		while ((length = myInput.read(buffer)) != -1){  
			myOutput.write(buffer, 0, length);  
		}  

		//Close the streams  
		myOutput.flush();  
		myOutput.close();  
		myInput.close();  
		System.out.println("COPY码表OK");
	}  
	
	public void addActivity(Activity act) {
		mActivitys.add(act);
	}

	/**
	 * 随意释放一个Activit
	 */
	public void removeActivity(Activity act) {
		// The activity is finished even if it was never added; remove then leaves the list
		// unchanged.
		act.finish();
		mActivitys.remove(act);
	}

	/**
	 * 退出，释放多个Activity
	 */
	public void removeActivity() {
		// Every listed activity is finished before the list is cleared, so activities added later
		// start from an empty list.
		for (int i = 0; i < mActivitys.size(); i++) {
			mActivitys.get(i).finish();
		}
		mActivitys.clear();
	}

	private void startLocalService() {
		// 启动本地服务
		Intent localIntent = new Intent(this, LocalStockService.class);
		startService(localIntent);
	}

	public LocalStockService getLocalStockService() {
		return LocalStockService.getInstance();
	}
}
