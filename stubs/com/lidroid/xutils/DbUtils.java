// Working replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: entities stored in the
// platform's SQLite. A table is made on the first save from @Table and the non-static fields (@Column names
// them); an int or long field named "id" or "_id" is the autoincrement key. Values are bound as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final HashMap<String, DbUtils> instances = new HashMap<String, DbUtils>();
	private final SQLiteDatabase database;
	private final Set<String> tables = new HashSet<String>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** One instance per database file. A stored version other than 0 and dbVersion is upgraded through the listener. */
	public static synchronized DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
			DbUpgradeListener listener) {
		File file = new File(dbDir, dbName);
		DbUtils db = instances.get(file.getAbsolutePath());
		if (db == null || !db.database.isOpen()) {
			file.getParentFile().mkdirs();
			db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
			instances.put(file.getAbsolutePath(), db);
		}
		int oldVersion = db.database.getVersion();
		if (oldVersion != dbVersion) {
			// With no listener, an older stored version is only overwritten here and the tables
			// are kept. xUtils 2 drops every table of the database in that case.
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(db, oldVersion, dbVersion);
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	public void save(Object entity) throws DbException {
		try {
			createTableIfNotExist(entity.getClass());
			ContentValues values = new ContentValues();
			for (Field field : fields(entity.getClass())) {
				if (isId(field)) {
					continue;
				}
				Object value = field.get(entity);
				String column = column(field);
				if (value instanceof String) {
					values.put(column, (String) value);
				} else if (value instanceof Integer) {
					values.put(column, (Integer) value);
				} else if (value instanceof Long) {
					values.put(column, (Long) value);
				} else if (value instanceof Boolean) {
					values.put(column, (Boolean) value);
				} else {
					values.putNull(column);
				}
			}
			database.insertOrThrow(quote(tableName(entity.getClass())), null, values);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Null when the entity's table does not exist yet. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		try {
			if (!tableExists(type)) {
				return null;
			}
			List<Field> fields = fields(type);
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			List<T> result = new ArrayList<T>();
			Cursor cursor = database.rawQuery("SELECT * FROM " + quote(tableName(type)) + selector, selector.getArgs());
			try {
				while (cursor.moveToNext()) {
					Object entity = constructor.newInstance();
					for (Field field : fields) {
						int i = cursor.getColumnIndex(column(field));
						if (i < 0 || cursor.isNull(i)) {
							continue;
						}
						Class<?> t = field.getType();
						if (t == String.class) {
							field.set(entity, cursor.getString(i));
						} else if (t == int.class) {
							field.setInt(entity, cursor.getInt(i));
						} else if (t == long.class) {
							field.setLong(entity, cursor.getLong(i));
						} else {
							field.setBoolean(entity, cursor.getInt(i) != 0);
						}
					}
					result.add((T) entity);
				}
			} finally {
				cursor.close();
			}
			return result;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		try {
			if (tableExists(entityType)) {
				database.delete(quote(tableName(entityType)), where.toString(), where.getArgs());
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private boolean tableExists(Class<?> type) {
		String table = tableName(type);
		if (!tables.contains(table)) {
			Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { table });
			try {
				if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
					tables.add(table);
				}
			} finally {
				cursor.close();
			}
		}
		return tables.contains(table);
	}

	private void createTableIfNotExist(Class<?> type) {
		if (tableExists(type)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(type))).append(" (");
		List<Field> fields = fields(type);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			Class<?> t = field.getType();
			sql.append(i == 0 ? "" : ", ").append(quote(column(field)));
			if (isId(field)) {
				sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(t == String.class ? " TEXT" : " INTEGER");
			}
		}
		database.execSQL(sql.append(')').toString());
		tables.add(tableName(type));
	}

	private static String tableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
	}

	/** Stored fields of the class and its superclasses: non-static, non-transient String, int, long and boolean. */
	private static List<Field> fields(Class<?> type) {
		// Fields of any other type are neither created as columns nor saved or read here. xUtils 2
		// also maps types such as double, float, Date and byte[] through its column converters.
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				Class<?> t = field.getType();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)
						&& (t == String.class || t == int.class || t == long.class || t == boolean.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String column(Field field) {
		Column column = field.getAnnotation(Column.class);
		return column != null && column.column().length() > 0 ? column.column() : field.getName();
	}

	private static boolean isId(Field field) {
		return (field.getName().equals("id") || field.getName().equals("_id"))
				&& (field.getType() == int.class || field.getType() == long.class);
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}
}
