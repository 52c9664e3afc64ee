/*
 * Keeps the current user in memory in mUser and mirrors it in the UserInfo SQLite table, and keeps
 * third-party login tokens in shared preferences. The constructor loads the table into mUser
 * through updateUserInfo, starting from a visitor when nothing is stored. The save methods write
 * the table inside a transaction and change mUser only if no exception is thrown first.
 * newInstance keeps one shared instance in a static field.
 */
package com.cyleza.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.cyleza.entity.UserInfoSqliteHelper;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;

import java.util.UUID;

public class UserService {
	private Context mContext;
	private static UserService userService;
	private UserInfoSqliteHelper userInfoHelper;
	private User mUser;

	private SharedPreferences sp;

	/**
	 * updateUserInfo is called last because it opens the database through userInfoHelper, which
	 * must already be set.
	 */
	public UserService(Context mContext) {
		super();
		this.mContext = mContext;
		userInfoHelper = UserInfoSqliteHelper.newInstance(mContext);
		sp = mContext.getSharedPreferences("haogu_preferences",
				Context.MODE_PRIVATE);
		// 先更新一下当前用户信息
		updateUserInfo();
	}

	/**
	 * Creates the instance on the first call only. Later calls return the same object and ignore
	 * the Context they pass.
	 */
	public static UserService newInstance(Context mContext) {
		if (null == userService) {
			synchronized (new Object()) {
				userService = new UserService(mContext);
			}
		}
		return userService;
	}
	/**
	 * Fills mUser from the first UserInfo row. With no row, mUser stays as it is, which right
	 * after construction is a visitor carrying an id from getImeiInfo. On a read error the fields
	 * already read stay set and the error is only logged.
	 */
	public void updateUserInfo(){
		Log.i("saveBaseInfo", "更新当前用户信息");
		// mUser为空时先创建一个游客用户
		if (null == mUser) {
			mUser = new User();
			mUser.setVisitor(true);
			mUser.setImei(getImeiInfo());
		}
		// 从数据库中读取信息
		SQLiteDatabase db = userInfoHelper.getReadableDatabase();
		try {
			String strSQLText = String.format("SELECT * FROM UserInfo");
			// rawQuery()方法的第二个参数为实际包含的参数值，若没有占位符此参数可为null
			Cursor cursor = db.rawQuery(strSQLText, null);
			// 读取第一条user
			if (cursor.moveToNext()) {
				// A null text column is read as null so the remaining fields still load.
				mUser.setOpenid(trimmedString(cursor, "openid"));
				mUser.setName(trimmedString(cursor, "name"));
				mUser.setUserid(cursor.getInt(cursor
						.getColumnIndex("userid")));
				mUser.setAlias(trimmedString(cursor, "alias"));
				mUser.setAccess_token(trimmedString(cursor, "access_token"));
				mUser.setLevelid(cursor.getInt(cursor
						.getColumnIndex("levelid")));
				mUser.setUserimg(trimmedString(cursor, "userimg"));
				mUser.setMobile(trimmedString(cursor, "mobile"));
				mUser.setPass(trimmedString(cursor, "password"));
				// The stored imei value goes into both imei and guid, matching saveBaseInfo, which
				// writes the same value to both columns.
				String imeis = trimmedString(cursor, "imei");
				mUser.setImei(imeis);
				mUser.setGuid(imeis);
				int vs = cursor.getInt(cursor
						.getColumnIndex("visitor"));
				// The visitor column is inverted: 0 means visitor and any other value a registered
				// user, matching the 0 and 1 that saveBaseInfo writes.
				if (vs == 0) {
					mUser.setVisitor(true);
				} else {
					mUser.setVisitor(false);
				}
			}
			// 关闭Cursor
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("saveBaseInfo", "更新当前信息出现错误");
		} finally {
			// 关闭数据库
			db.close();
		}
	}

	/**
	 * Reads a text column by name and trims it. Each name passed must match a UserInfo column.
	 */
	private static String trimmedString(Cursor cursor, String column) {
		String value = cursor.getString(cursor.getColumnIndex(column));
		// A null value stays null, so a missing text never causes a NullPointerException here.
		// Other values lose their leading and trailing whitespace.
		return value == null ? null : value.trim();
	}

	/**
	 * Uses the device id from Util.getImei and falls back to a random UUID when that id is null or
	 * empty. A device without an id therefore gets a different value on each call.
	 */
	public String getImeiInfo() {
		String imei = Util.getImei(mContext);
		if (TextUtils.isEmpty(imei))
			imei = UUID.randomUUID().toString();
		return imei;
	}

	/**
	 * Replaces the stored user: deletes every row, inserts one built from user, then makes mUser
	 * refer to the given object itself. The imei and guid columns take the value from getImeiInfo,
	 * not from user, and that value is also written into user. A null user returns at once.
	 */
	public void saveBaseInfo(User user) {
		if (user == null)
			return;
		else
			Log.i("saveBaseInfo", "开始保存用户信息");
		String imei = getImeiInfo();
		// 存放到数据库中
		SQLiteDatabase db = null;
		try {
			db = userInfoHelper.getWritableDatabase();
			// 使用事务来操作
			db.beginTransaction();
			// 先把之前的数据清空
			db.execSQL("delete from UserInfo");
			ContentValues values = new ContentValues();
			values.put("openid", user.getOpenid());
			values.put("name", user.getName());
			values.put("userid", user.getUserid());
			values.put("alias", user.getAlias());
			values.put("levelid", user.getLevelid());
			values.put("access_token",
					user.getAccess_token());
			values.put("userimg", user.getUserimg());
			values.put("mobile", user.getMobile());
			// Stored inverted: 0 for a visitor and 1 for a registered user, the rule
			// updateUserInfo applies when reading.
			if (user.isVisitor()) {
				values.put("visitor", 0);
			} else {
				values.put("visitor", 1);
			}
			values.put("imei", imei);
			values.put("guid", imei);
			values.put("password", user.getPass());
			db.insert("UserInfo", "", values);
			// Marks the transaction for commit. The commit happens at endTransaction in the
			// finally block; without this call the delete and the insert are rolled back.
			db.setTransactionSuccessful();
			// 保存成功，更新
			mUser = user;
			mUser.setImei(imei);
			mUser.setGuid(imei);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("saveBaseInfo", "保存用户信息出现错误");
		} finally {
			db.endTransaction();
			db.close();
		}
		Log.i("saveBaseInfo", "保存用户信息成功");
	}

	/**
	 * Changes the mobile column. The update has an empty where clause, so Android adds no WHERE
	 * and every row changes. With no row stored, nothing is written, but mUser is still changed.
	 */
	public void saveMobileInfo(String Mobile) {
		Log.i("saveBaseInfo", "更改用户手机信息");
		// 存放到数据库中
		SQLiteDatabase db = null;
		try {
			db = userInfoHelper.getWritableDatabase();
			// 使用事务来操作
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("mobile", Mobile);
			// update的第二个参数，ContentValues storyValues是键值对组成的Map。
			// update的第三个和第四个参数用于控制更新哪几行。
			db.update("UserInfo", values, "",
					null);
			db.setTransactionSuccessful();
			// 保存成功，更新手机信息
			mUser.setMobile(Mobile);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("saveBaseInfo", "更改用户手机信息出现错误");
		} finally {
			db.endTransaction();
			db.close();
		}
		Log.i("saveBaseInfo", "更改用户手机信息成功");
	}

	/**
	 * Same steps as saveMobileInfo, applied to the alias column and mUser's alias.
	 */
	public void saveAliasInfo(String alias) {
		Log.i("saveBaseInfo", "更改用户呢称信息");
		// 存放到数据库中
		SQLiteDatabase db = null;
		try {
			db = userInfoHelper.getWritableDatabase();
			// 使用事务来操作
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("alias", alias);
			// update的第二个参数，ContentValues storyValues是键值对组成的Map。
			// update的第三个和第四个参数用于控制更新哪几行。
			db.update("UserInfo", values, "",
					null);
			db.setTransactionSuccessful();
			// 保存成功，更新呢称信息
			mUser.setAlias(alias);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("saveBaseInfo", "更改用户呢称信息出现错误");
		} finally {
			db.endTransaction();
			db.close();
		}
		Log.i("saveBaseInfo", "更改用户呢称信息成功");
	}

	/**
	 * Same steps as saveMobileInfo, applied to the userimg column and mUser's image.
	 */
	public void saveUserimgInfo(String userimg) {
		Log.i("saveBaseInfo", "更改用户头像信息");
		// 存放到数据库中
		SQLiteDatabase db = null;
		try {
			db = userInfoHelper.getWritableDatabase();
			// 使用事务来操作
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("userimg", userimg);
			// update的第二个参数，ContentValues storyValues是键值对组成的Map。
			// update的第三个和第四个参数用于控制更新哪几行。
			db.update("UserInfo", values, "",
					null);
			db.setTransactionSuccessful();
			// 保存成功，更新头像信息
			mUser.setUserimg(userimg);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("saveBaseInfo", "更改用户头像信息出现错误");
		} finally {
			db.endTransaction();
			db.close();
		}
		Log.i("saveBaseInfo", "更改用户头像信息成功");
	}

	/**
	 * Same steps as saveMobileInfo, applied to the password column, but it logs no completion
	 * message.
	 */
	public void savePassInfo(String pass) {
		Log.i("saveBaseInfo", "更改用户密码信息");
		// 存放到数据库中
		SQLiteDatabase db = null;
		try {
			db = userInfoHelper.getWritableDatabase();
			// 使用事务来操作
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("password", pass);
			// update的第二个参数，ContentValues storyValues是键值对组成的Map。
			// update的第三个和第四个参数用于控制更新哪几行。
			db.update("UserInfo", values, "",
					null);
			db.setTransactionSuccessful();
			// 保存成功，更新密码信息
			mUser.setPass(pass);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("saveBaseInfo", "更改用户密码信息出现错误");
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Deletes every UserInfo row and marks mUser as a visitor. mUser's other fields stay as they
	 * were, so getUserId and getAlias keep returning the old values until mUser is replaced.
	 */
	public void removeUser() {
		SQLiteDatabase db = userInfoHelper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("delete from UserInfo");
		// 设置事务已经执行成功。
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		mUser.setVisitor(true);
	}

	/**
	 * mUser is never null after construction, because updateUserInfo creates it before reading
	 * anything.
	 */
	public boolean isVisitor() {
		return mUser.isVisitor();
	}

	public int getUserId() {
		return mUser.getUserid();
	}

	public String getAlias() {
		return mUser.getAlias();
	}

	public String getMobile() {
		return mUser.getMobile();
	}

	public String getUserimg() {
		return mUser.getUserimg();
	}

	public User getmUser() {
		return mUser;
	}

	/**
	 * Stores the token, the user id and the lifetime in seconds, along with the current time in
	 * milliseconds under sina_authorize_time, the key that getSinaAccessToken reads from sp.
	 */
	public void saveSinaInfo(String access_token, String uid, long expires_in) {
		PreferencesUtil.putString(mContext, "sina_access_token", access_token);
		PreferencesUtil.putString(mContext, "sina_uid", uid);
		PreferencesUtil.putLong(mContext, "sina_expires_in", expires_in);
		PreferencesUtil.putLong(mContext, "sina_authorize_time",
				System.currentTimeMillis());
	}

	/**
	 * Returns the token only while the seconds elapsed since saving do not exceed the stored
	 * lifetime. Example: with expires_in 7200, a read 7,201,000 ms later gives 7201 seconds, which
	 * is over 7200, so the result is empty. With nothing saved, both values default to 0 and the
	 * result is also empty.
	 */
	public String getSinaAccessToken() {
		long second = (System.currentTimeMillis() - sp.getLong(
				"sina_authorize_time", 0)) / 1000;
		if (second > sp.getLong("sina_expires_in", 0)) {
			return "";
		} else {
			return sp.getString("sina_access_token", "");
		}
	}

	/**
	 * Returns the stored id without any expiry check, so it can outlive the token.
	 */
	public String getSinaUid() {
		return sp.getString("sina_uid", "");
	}

	public void saveQQInfo(String access_token, String openid, long expiresIn) {
		PreferencesUtil.putString(mContext, "qq_access_token", access_token);
		PreferencesUtil.putString(mContext, "qq_openid", openid);
		PreferencesUtil.putLong(mContext, "qq_expires_in", expiresIn);
		PreferencesUtil.putLong(mContext, "qq_authorize_time",
				System.currentTimeMillis());
	}

	/**
	 * Applies the same expiry rule as getSinaAccessToken to the qq_ keys.
	 */
	public String getQQAccessToken() {
		long second = (System.currentTimeMillis() - sp.getLong(
				"qq_authorize_time", 0)) / 1000;
		if (second > sp.getLong("qq_expires_in", 0)) {
			return "";
		} else {
			return sp.getString("qq_access_token", "");
		}
	}

	public String getQQOpenid() {
		return sp.getString("qq_openid", "");
	}

	/**
	 * Stores no user id, only the token, its lifetime and the save time.
	 */
	public void saveRenrenInfo(String access_token, long expiresIn) {
		PreferencesUtil.putString(mContext, "renren_access_token", access_token);
		PreferencesUtil.putLong(mContext, "renren_expires_in", expiresIn);
		PreferencesUtil.putLong(mContext, "renren_authorize_time",
				System.currentTimeMillis());
	}

	/**
	 * Applies the same expiry rule as getSinaAccessToken to the renren_ keys.
	 */
	public String getRenrenAccessToken() {
		long second = (System.currentTimeMillis() - sp.getLong(
				"renren_authorize_time", 0)) / 1000;
		if (second > sp.getLong("renren_expires_in", 0)) {
			return "";
		} else {
			return sp.getString("renren_access_token", "");
		}
	}

}
