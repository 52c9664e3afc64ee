/*
 * Plain SQLite helper for the stockinfo.db file, whose single StockInfo table stores a code, name,
 * pinyin and followed flag per stock. The bulk loaders wipe the table and refill it inside one
 * transaction. The update methods rewrite the isattended flag for all rows, one code or a list of
 * codes, and the query methods read rows back into StockInfo objects. Each read and write method
 * opens its own database handle and closes it when done. The query methods are synchronized on the
 * helper; the writes are not.
 */
package com.cyleza.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySqliteOpenHelper extends SQLiteOpenHelper {
     public static final String DB_NAME = "stockinfo.db";
     private static final int VER = 1;
     public MySqliteOpenHelper(Context context) {
          super(context, DB_NAME, null, VER);
     }
    
     private static Context mContext;
     private static MySqliteOpenHelper helper;
     
	/**
	 * Returns one shared helper built from the context of the first call; later contexts are
	 * stored in mContext but do not rebuild the helper.
	 */
	public static MySqliteOpenHelper newInstance(Context context) {
		mContext = context;
		if (helper == null) {
			Object obj = new Object();
			synchronized (obj) {
				helper = new MySqliteOpenHelper(mContext);
			}
		}
		return helper;
	}
     
     @Override
     public void onCreate(SQLiteDatabase db) {//表不存在时创建表StockInfo
    	 // The table has no primary key or unique constraint, so repeated inserts of the same code
    	 // create duplicate rows; the grouped search query below collapses them.
    	 String sqlStr = "create table if not exists StockInfo(stockno varchar(6),stockname varchar(12),"
    			 + "pinyin varchar(6),isattended Integer(2))";
    	 db.execSQL(sqlStr);
     }
     @Override
     public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {//修改版本时删除StockInfo
         // Dropping the table discards every stored row, including followed flags, before onCreate
         // recreates it empty.
         db.execSQL("drop table if exists StockInfo");
         onCreate(db);
     }
     
     /**
      * Searches by code when the key is all digits and by pinyin otherwise, matching anywhere in
      * the value, and returns one StockInfo per distinct code-and-name pair. An empty key fails
      * the digit pattern and takes the pinyin branch, where the pattern "%%" matches every row
      * with a non-null pinyin. A null key throws on matches.
      */
     public synchronized List<StockInfo> queryAllStockInfo(String key){
     	List<StockInfo> list = new ArrayList<StockInfo>();

     	SQLiteDatabase db = this.getReadableDatabase();
     	String strSQLText;
     	String[] args = null;

     	// For the key "600", the format call emits stockno like '%600%', because each %% in the
     	// format string becomes a literal %. Only digit strings reach this branch, and the key is
     	// spliced straight into the SQL text.
     	if (key.matches("[0-9]+")) {
     		strSQLText = String
     				.format(
     						"SELECT stockno,stockname,max(pinyin) pinyin,max(isattended) isattended FROM StockInfo as a WHERE  stockno like '%%%s%%'"
     								+ "group by  stockno, stockname",
     						key);
     	} else {
     		// 拼音关键字作为参数传入，避免拼接进SQL
     		strSQLText = "SELECT stockno,stockname,max(pinyin) pinyin,max(isattended) isattended FROM StockInfo as a WHERE pinyin LIKE ? "
     				+ " group by stockno,stockname";
     		// For the key "pa", the bound argument is "%pa%", which matches any pinyin containing
     		// pa.
     		args = new String[] { "%" + key + "%" };
     	}

     	Cursor cursor = db.rawQuery(strSQLText, args);

     	// max(pinyin) and max(isattended) pick one value per group, so a code that is followed in
     	// any of its duplicate rows comes back as followed (1).
     	while (cursor.moveToNext()) {
     		StockInfo stock = new StockInfo();

     		// trim is called on each string column, so a row whose code, name or pinyin is null
     		// throws here.
     		stock.setStockno(cursor.getString(cursor.getColumnIndex("stockno"))
     				.trim());
     		stock.setStockname(cursor.getString(
     				cursor.getColumnIndex("stockname")).trim());
     		stock.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin"))
     				.trim());
     		stock.setIsattended(cursor.getInt(cursor.getColumnIndex("isattended")));
     		
     		list.add(stock);
     	}
     	// The database is closed at the end of each call, so the next call reopens it through
     	// getReadableDatabase.
     	cursor.close();
     	db.close();
     	
     	return list;
     }
     
     /**
      * Clears the followed flag on every row. The where clause is empty and has no arguments, so
      * the update applies to the whole table inside one transaction.
      */
     public void updateAllStock(){
    	 Log.i("Customer", "开始修改数据");
 		SQLiteDatabase db = null;
 		try {
 			db = this.getWritableDatabase();
 			db.beginTransaction();	// 手动设置开始事务
 			
 			ContentValues values = new ContentValues();
 			values.put("isattended", 0);
 			db.update("StockInfo", values, "", new String[] { });
 			
 			db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
 		} catch (Exception e) {
 			e.printStackTrace();
 			Log.i("Customer", "修改数据出现错误啦");
 		} finally {
 			db.endTransaction();// 处理完成
 			db.close();

 		}
 		Log.i("Customer", "修改数据成功");
     }
     
     /**
      * Sets isattended to type on every row whose stockno equals code. When a code has duplicate
      * rows, all copies change; an unknown code updates nothing and raises no error.
      */
     public void updateStock(String code,int type){
    	 Log.i("Customer", "开始修改数据");
 		SQLiteDatabase db = null;
 		try {
 			db = this.getWritableDatabase();
 			db.beginTransaction();	// 手动设置开始事务
 			
 			ContentValues values = new ContentValues();
 			values.put("isattended", type);
 			db.update("StockInfo", values, "stockno=?", new String[]{
 					code
 			});
 			
 			db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
 		} catch (Exception e) {
 			e.printStackTrace();
 			Log.i("Customer", "修改数据出现错误啦");
 		} finally {
 			db.endTransaction();// 处理完成
 			db.close();

 		}
 		Log.i("Customer", "修改数据成功");
     }
     
     /**
      * Applies the same flag to each listed code inside one transaction, so the whole list commits
      * or rolls back together. A null or empty list opens no database and logs only the start
      * message. The elapsed milliseconds are logged after a non-empty run.
      */
     public void updateStock2(List<StockInfo> infos,int type){
    	 Log.i("Customer", "开始修改数据");
    	 long start = System.currentTimeMillis();
    	 if(infos != null && infos.size() != 0){
    		 SQLiteDatabase db = null;
    		 try {
    			 db = this.getWritableDatabase();
    			 db.beginTransaction();	// 手动设置开始事务
    			 for (int m = 0; m < infos.size(); m++) {
    				 ContentValues values = new ContentValues();
    				 values.put("isattended", type);
    				 db.update("StockInfo", values, "stockno=?", new String[]{
    						 infos.get(m).getStockno()
    				 });
    			 }
    			 
    			 db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
    		 } catch (Exception e) {
    			 e.printStackTrace();
    			 Log.i("Customer", "修改数据出现错误啦");
    		 } finally {
    			 db.endTransaction();// 处理完成
    			 db.close();

    		 }
    		 Log.i("Customer", "修改数据成功");
    		 Log.i("Customer", String.valueOf(System.currentTimeMillis() - start));
    	 }
		
     }
     
     /**
      * Appends one row from a Stock without deleting earlier rows for the same code, so it can add
      * a duplicate. The database is closed after this single insert.
      */
     public void insertStockIntoTable(Stock stock) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("stockno", stock.getStockno());
		values.put("stockname", stock.getStockname());
		values.put("pinyin", stock.getPinyin());
		values.put("isattended", stock.getIsattended());
		db.insert("StockInfo", null, values);
		db.close();
	}
     
     /**
      * Replaces the whole table with the given list in one transaction. The delete runs even when
      * the list is null or empty, which leaves the table empty. SQLite table names are
      * case-insensitive, so 'stockinfo' targets the StockInfo table.
      */
     public void insertStocksIntoTable(List<StockInfo> stocks) {
    	 Log.i("Customer", "更新数据开始");
    	 long start = System.currentTimeMillis();
    	 SQLiteDatabase db = this.getWritableDatabase();
    	 db.beginTransaction();
    	 db.execSQL("delete from stockinfo");
    	 if (stocks != null && stocks.size() > 0) {
    		 for (StockInfo stock : stocks) {
    			 ContentValues values = new ContentValues();
    			 values.put("stockno", stock.getStockno());
    			 values.put("stockname", stock.getStockname());
    			 values.put("pinyin", stock.getPinyin());
    			 values.put("isattended", stock.getIsattended());
    			 db.insert("StockInfo", null, values);
    		 }
    	 }
    	 db.setTransactionSuccessful(); 
    	 db.endTransaction();
    	 db.close();
    	 Log.i("Customer", "更新数据完毕");
    	 Log.i("Customer", String.valueOf(System.currentTimeMillis() - start));
     }
     
     /**
      * Replaces the table with rows parsed from a JSON array, storing each with isattended 0, so
      * every follow flag is reset. If a key is missing, getString throws JSONException. The
      * finally block then ends the transaction without marking it successful, which rolls back the
      * delete and the earlier inserts, and the exception propagates to the caller.
      */
     public void insertStocksIntoTable2(JSONArray array) throws JSONException {
    	 Log.i("Customer", "更新数据开始");
    	 long start = System.currentTimeMillis();
    	 List<StockInfo> infos = new ArrayList<StockInfo>();
    	 SQLiteDatabase db = this.getWritableDatabase();
    	 db.beginTransaction();
    	 try {
    	 db.execSQL("delete from stockinfo");
    	 if (array != null && array.length() > 0) {
    		 for(int m = 0; m < array.length(); m++){
    			 ContentValues values = new ContentValues();
    			 StockInfo info = new StockInfo();
    			 JSONObject obj = array.getJSONObject(m);
    			 // For an empty JSON object the puts are skipped, so insert receives empty values.
    			 // An empty StockInfo is still added to infos, and the logged count includes it.
    			 if(obj.length() != 0){
    			 values.put("stockno", obj.getString("stockno"));
    			 values.put("stockname", obj.getString("stockname"));
    			 values.put("pinyin", obj.getString("pinyin")); 
    			 values.put("isattended", 0); 
    			 info.setStockno(obj.getString("stockno"));
    			 info.setStockname(obj.getString("stockname"));
    			 info.setPinyin(obj.getString("pinyin")); 
    			 info.setIsattended(0);
    			 }
    			 infos.add(info);
    			 db.insert("StockInfo", null, values);
    			 
    		 }
    		 Log.i("Customer", "加载股票数据一共有" + infos.size() + "条");
    	 }
    	 db.setTransactionSuccessful(); 
    	 } finally {
    	 db.endTransaction();
    	 db.close();
    	 }
    	 Log.i("Customer", "更新数据完毕");
    	 Log.i("Customer", String.valueOf(System.currentTimeMillis() - start));
     }
     
     /**
      * Returns every row as stored, in no set order and with duplicates included, unlike the
      * grouped search above. The format call has no arguments and leaves the SQL text unchanged.
      */
     public synchronized List<StockInfo> queryAllStockInfo2(){
     	List<StockInfo> list = new ArrayList<StockInfo>();

     	SQLiteDatabase db = this.getReadableDatabase();
     	String strSQLText;

     	strSQLText = String.format("SELECT stockno,stockname,pinyin,isattended FROM StockInfo");
     	
     	Cursor cursor = db.rawQuery(strSQLText, null);

     	while (cursor.moveToNext()) {
     		StockInfo stock = new StockInfo();

     		stock.setStockno(cursor.getString(cursor.getColumnIndex("stockno"))
     				.trim());
     		stock.setStockname(cursor.getString(
     				cursor.getColumnIndex("stockname")).trim());
     		stock.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin"))
     				.trim());
     		stock.setIsattended(cursor.getInt(cursor.getColumnIndex("isattended")));
     		list.add(stock);
     	}
     	cursor.close();
     	db.close();
     	
     	return list;    	 
     }
     
     /**
      * Counts rows by running the full select and reading the cursor's row count, so duplicate
      * rows are counted too; an empty table gives 0.
      */
     public synchronized int queryCount(){

      	SQLiteDatabase db = this.getReadableDatabase();
      	String strSQLText;

      	strSQLText = String.format("SELECT stockno,stockname,pinyin,isattended FROM StockInfo");
      	
      	Cursor cursor = db.rawQuery(strSQLText, null);
      	int count = cursor.getCount();
      	cursor.close();
      	db.close();
      	
      	return count;    	 
      }

}
