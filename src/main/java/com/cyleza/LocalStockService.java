package com.cyleza;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyleza.entity.MySqliteOpenHelper;
import com.cyleza.entity.StockInfo;

import java.util.List;

/**
 * 本地码表服务: started by HGApplication, keeps the local stock code table (stockinfo.db) at
 * hand; screens reach the running service through HGApplication.getLocalStockService().
 */
public class LocalStockService extends Service {

	/**
	 * Set only between onCreate and onDestroy, so getInstance returns null whenever the service is
	 * not running.
	 */
	private static LocalStockService instance;

	public static LocalStockService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound; binding gives no interface.
		return null;
	}

	/** Every stock of the local table; empty before the table has been filled. */
	public List<StockInfo> getStocks() {
		// The table is read before this method returns, on the calling thread.
		return MySqliteOpenHelper.newInstance(this).queryAllStockInfo2();
	}
}
