// Stand-in for xUtils 2.x's DbUtils (a small ORM over SQLite); the xUtils library is not served here.
// Only what the app calls: save, findFirst and delete on a table per entity class, whose columns are
// the entity's own fields (an int/long field "id" is the auto-increment key).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one open SQLite database per database path and maps each entity class by reflection to a
 * table named after the class, with '.' turned into '_'. Every public call first creates that
 * table once per instance. save inserts every non-id field, findFirst reads one row back into a
 * new instance, and delete removes the rows matching one condition.
 */
public class DbUtils {
	private static final String TAG = "DbUtils";
	private static final String DB_NAME = "xUtils.db";
	private static final String ID = "id";

	/** One instance per database file, as several screens open the same one. */
	private static final Map<String, DbUtils> sInstances = new HashMap<String, DbUtils>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();
	private boolean allowTransaction = false;
	private boolean debug = false;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		DbUtils utils = sInstances.get(path);
		if (utils == null || !utils.db.isOpen()) {
			utils = new DbUtils(context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			sInstances.put(path, utils);
		}
		return utils;
	}

	/** Writes run inside a transaction when allowed. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/** Each statement is logged when on. */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public void save(Object entity) throws DbException {
		try {
			Class<?> type = entity.getClass();
			createTableIfNotExist(type);
			ContentValues values = new ContentValues();
			for (Field f : columns(type)) {
				// In this stub only a field named "id" is the key, while xUtils also recognises
				// "_id" and an @Id annotation.
				if (f.getName().equals(ID)) {
					continue;
				}
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), ((Boolean) v) ? 1 : 0);
				} else {
					// In this stub any other type is stored as its toString text and read back as
					// a String, unlike xUtils, whose column converters handle types such as
					// java.util.Date.
					values.put(f.getName(), v.toString());
				}
			}
			log("INSERT INTO " + tableName(type) + " " + values);
			beginTransaction();
			try {
				db.insertOrThrow(tableName(type), null, values);
				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		WhereBuilder where = selector.getWhere();
		Cursor cursor = null;
		try {
			createTableIfNotExist(type);
			String sql = "SELECT * FROM " + tableName(type)
					+ (where == null ? "" : " WHERE " + where.getClause()) + " LIMIT 1";
			log(sql);
			cursor = db.rawQuery(sql, where == null ? null : where.getArgs());
			if (!cursor.moveToFirst()) {
				return null;
			}
			Object entity = type.newInstance();
			for (Field f : columns(type)) {
				int index = cursor.getColumnIndex(f.getName());
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == int.class || t == Integer.class) {
					f.set(entity, cursor.getInt(index));
				} else if (t == long.class || t == Long.class) {
					f.set(entity, cursor.getLong(index));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(entity, cursor.getInt(index) != 0);
				} else if (t == double.class || t == Double.class) {
					f.set(entity, cursor.getDouble(index));
				} else if (t == float.class || t == Float.class) {
					f.set(entity, cursor.getFloat(index));
				} else {
					f.set(entity, cursor.getString(index));
				}
			}
			return (T) entity;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		try {
			createTableIfNotExist(entityType);
			log("DELETE FROM " + tableName(entityType)
					+ (whereBuilder == null ? "" : " WHERE " + whereBuilder.getClause()));
			beginTransaction();
			try {
				db.delete(tableName(entityType), whereBuilder == null ? null : whereBuilder.getClause(),
						whereBuilder == null ? null : whereBuilder.getArgs());
				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void createTableIfNotExist(Class<?> type) {
		synchronized (tables) {
			if (tables.contains(type)) {
				return;
			}
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type) + " (");
			List<Field> fields = columns(type);
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				if (i > 0) {
					sql.append(", ");
				}
				sql.append(f.getName()).append(' ').append(columnType(f.getType()));
				if (f.getName().equals(ID)) {
					sql.append(" PRIMARY KEY AUTOINCREMENT");
				}
			}
			sql.append(")");
			log(sql.toString());
			db.execSQL(sql.toString());
			tables.add(type);
		}
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
				continue;
			}
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static String columnType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private void beginTransaction() {
		if (allowTransaction) {
			db.beginTransaction();
		}
	}

	private void setTransactionSuccessful() {
		if (allowTransaction) {
			db.setTransactionSuccessful();
		}
	}

	private void endTransaction() {
		if (allowTransaction) {
			db.endTransaction();
		}
	}

	private void log(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}
}
