/*
 * Plain SQLite helper for userinfo.db that only defines the UserInfo table. It creates the table
 * when it is missing, and on a version change it drops and recreates the table, discarding all
 * stored user rows. newInstance returns one shared helper built from the first context passed, and
 * the class has no read or write methods.
 */
package com.cyleza.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserInfoSqliteHelper extends SQLiteOpenHelper {
     private static final String DB_NAME = "userinfo.db";
     public UserInfoSqliteHelper(Context context) {
          super(context, DB_NAME, null, 1);
     }
     
     private static Context mContext;
     private static UserInfoSqliteHelper helper;
     
	public static UserInfoSqliteHelper newInstance(Context context) {
		mContext = context;
		if (helper == null) {
			Object obj = new Object();
			synchronized (obj) {
				helper = new UserInfoSqliteHelper(mContext);
			}
		}
		return helper;
	}
     
     @Override
     public void onCreate(SQLiteDatabase db) {
    	 // SQLite does not enforce the declared varchar and Integer sizes; it stores values by
    	 // type affinity, so longer values are kept as given.
    	 String sqlUserStr = "create table if not exists UserInfo(openid varchar(30),"
    			 + "name varchar(60),userid Integer(20),alias varchar(100),"
    			 + "access_token varchar(256),levelid Integer(10),userimg varchar(256),"
    			 + "mobile varchar(30),imei varchar(256),guid varchar(256),visitor Integer(2),"
    			 + "password varchar(256))";
    	 db.execSQL(sqlUserStr);
     }
     @Override
     public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         db.execSQL("drop table if exists UserInfo");
         onCreate(db);
     }
}
