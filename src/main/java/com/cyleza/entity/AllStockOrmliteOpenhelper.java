/*
 * OrmLite helper that owns the "stockinfo" SQLite database holding the StockInfo table. It creates
 * the table on first open and rebuilds it from scratch on a version change. Callers get the shared
 * instance through init and then a cached DAO keyed by stock code; close releases the connection
 * and drops the cached DAO, so the next getAllStockDao call fetches a fresh one.
 */
package com.cyleza.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class AllStockOrmliteOpenhelper extends OrmLiteSqliteOpenHelper {
	private static String ALLSTOCK_DATABASE_NAME = "stockinfo";
	private static final int ALLSTOCK_DATABASE_VERSION = 1;
	
	private Dao<StockInfo, String> allStockDao = null;
	
	private static AllStockOrmliteOpenhelper helper = null;

	public AllStockOrmliteOpenhelper(Context context) {
		super(context, ALLSTOCK_DATABASE_NAME, null, ALLSTOCK_DATABASE_VERSION);
	}

	/**
	 * Builds the shared instance only on the first call; later calls ignore their context and
	 * return that same object.
	 */
	public static AllStockOrmliteOpenhelper init(Context context) {
		if (helper == null) {
			helper = new AllStockOrmliteOpenhelper(context);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionStr) {
		try {
			TableUtils.createTable(connectionStr, StockInfo.class);
		} catch (SQLException e) {
			Log.e(AllStockOrmliteOpenhelper.class.getName(), "创建数据库失败", e);
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionStr,
			int oldVersion, int newVersion) {
		try {
			// Passing true for ignoreErrors lets a missing table pass; onCreate then builds an
			// empty table, so every stored row is lost on any version change.
			TableUtils.dropTable(connectionStr, StockInfo.class, true);
			this.onCreate(db, connectionStr);
		} catch (SQLException e) {
			Log.e(AllStockOrmliteOpenhelper.class.getName(), "更新数据库失败", e);
			e.printStackTrace();
		}
	}

	/**
	 * If getDao throws, the error is only printed and null is returned, so callers must handle a
	 * null DAO.
	 */
	public Dao<StockInfo, String> getAllStockDao() {
		try {
			if (allStockDao == null) {
				allStockDao = getDao(StockInfo.class);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return allStockDao;
	}

	@Override
	public void close() {
		super.close();
		allStockDao = null;
	}
}
