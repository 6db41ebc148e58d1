// Stand-in for xUtils 2's DbUtils: stores entity objects as rows of one SQLite database ("xUtils.db") in the app's
// database folder. Table: @Table(name) or the class's simple name; columns: the non-static, non-transient fields of
// simple types (other fields are not stored); a field "id" (or "_id") of int/long type is the autoincrement key.
// (stubs/, see README)
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

	public static final String DB_NAME = "xUtils.db";

	/** One DbUtils per application context, so every screen shares one open database. */
	private static final Map<Context, DbUtils> INSTANCES = new WeakHashMap<Context, DbUtils>();
	private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<Class<?>, TableInfo>();

	private final SQLiteDatabase database;
	private final Set<String> createdTables = new HashSet<String>();

	private DbUtils(Context context) {
		database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		DbUtils db = INSTANCES.get(app);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(app);
			INSTANCES.put(app, db);
		}
		return db;
	}

	/** Inserts the entity as a new row and writes the generated id into its id field. */
	public void saveBindingId(Object entity) throws DbException {
		TableInfo table = tableFor(entity.getClass());
		try {
			ContentValues values = new ContentValues();
			for (Field field : table.columns) {
				putValue(values, field.getName(), field.get(entity));
			}
			long rowId = database.insertOrThrow(quote(table.name), null, values);
			if (table.id != null) {
				Class<?> type = table.id.getType();
				if (type == int.class || type == Integer.class) {
					table.id.set(entity, (int) rowId);
				} else {
					table.id.set(entity, rowId);
				}
			}
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** saveBindingId for each entity, in one transaction. */
	public void saveBindingIdAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				saveBindingId(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/** The first row, or null when the table is empty. */
	public <T> T findFirst(Class<T> entityType) throws DbException {
		return findFirst(Selector.from(entityType));
	}

	/** The first matching row, or null when none matches. */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<Object> rows = query(selector, 1);
		return rows.isEmpty() ? null : (T) rows.get(0);
	}

	/** All rows (an empty list when there are none). */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** All matching rows (an empty list when none match). */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		// A table that does not exist yet is created by tableFor and gives an empty list here;
		// xUtils 2 returns null instead.
		return (List<T>) query(selector, -1);
	}

	/** The row whose id is idValue, or null. */
	@SuppressWarnings("unchecked")
	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		TableInfo table = tableFor(entityType);
		if (table.id == null) {
			throw new DbException("no id field in " + entityType.getName());
		}
		return (T) findFirst(Selector.from(entityType).where(table.id.getName(), "=", idValue));
	}

	/** Deletes the entity's row (found by its id); a null entity is ignored. */
	public void delete(Object entity) throws DbException {
		if (entity == null) {
			return;
		}
		TableInfo table = tableFor(entity.getClass());
		if (table.id == null) {
			throw new DbException("no id field in " + entity.getClass().getName());
		}
		try {
			database.delete(quote(table.name), quote(table.id.getName()) + " = ?",
					new String[] { String.valueOf(table.id.get(entity)) });
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private List<Object> query(Selector selector, int limit) throws DbException {
		TableInfo table = tableFor(selector.getEntityType());
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
		if (selector.getWhereClause() != null) {
			sql.append(" WHERE ").append(selector.getWhereClause());
		}
		if (limit > 0) {
			sql.append(" LIMIT ").append(limit);
		}
		List<Object> result = new ArrayList<Object>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql.toString(), selector.getWhereArgs());
			while (cursor.moveToNext()) {
				Object entity = table.constructor.newInstance();
				if (table.id != null) {
					readValue(cursor, table.id, entity);
				}
				for (Field field : table.columns) {
					readValue(cursor, field, entity);
				}
				result.add(entity);
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private TableInfo tableFor(Class<?> entityType) throws DbException {
		TableInfo table = TABLES.get(entityType);
		if (table == null) {
			table = new TableInfo(entityType);
			TABLES.put(entityType, table);
		}
		synchronized (createdTables) {
			if (!createdTables.contains(table.name)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name))
						.append(" (");
				String sep = "";
				if (table.id != null) {
					sql.append(quote(table.id.getName())).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
					sep = ", ";
				}
				for (Field field : table.columns) {
					sql.append(sep).append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
					sep = ", ";
				}
				sql.append(')');
				try {
					database.execSQL(sql.toString());
				} catch (SQLException e) {
					throw new DbException(e);
				}
				createdTables.add(table.name);
			}
		}
		return table;
	}

	private static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	/** SQLite type of a storable field type, or null when such a field is not stored. */
	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		// Fields of other types, such as java.util.Date, are not stored here; xUtils 2 stores
		// dates through its column converters.
		return null;
	}

	private static void putValue(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof String) {
			values.put(key, (String) value);
		} else if (value instanceof Boolean) {
			values.put(key, (Boolean) value ? 1 : 0);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(key, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			values.put(key, ((Number) value).longValue());
		} else {
			values.put(key, (byte[]) value);
		}
	}

	private static void readValue(Cursor cursor, Field field, Object entity) throws IllegalAccessException {
		int index = cursor.getColumnIndex(field.getName());
		if (index < 0 || cursor.isNull(index)) {
			if (index >= 0 && !field.getType().isPrimitive()) {
				field.set(entity, null);
			}
			return;
		}
		Class<?> type = field.getType();
		Object value;
		if (type == String.class) {
			value = cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			value = cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			value = cursor.getLong(index);
		} else if (type == short.class || type == Short.class) {
			value = cursor.getShort(index);
		} else if (type == byte.class || type == Byte.class) {
			value = (byte) cursor.getInt(index);
		} else if (type == boolean.class || type == Boolean.class) {
			value = cursor.getInt(index) != 0;
		} else if (type == float.class || type == Float.class) {
			value = cursor.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			value = cursor.getDouble(index);
		} else {
			value = cursor.getBlob(index);
		}
		field.set(entity, value);
	}

	private static final class TableInfo {
		final String name;
		final Constructor<?> constructor;
		Field id;
		final List<Field> columns = new ArrayList<Field>();

		TableInfo(Class<?> type) throws DbException {
			Table table = type.getAnnotation(Table.class);
			// Without a @Table name, xUtils 2 names the table after the full class name with dots
			// made underscores. This stub uses the simple name, so the two give different tables.
			name = table != null && table.name().length() > 0 ? table.name() : type.getSimpleName();
			try {
				constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
			} catch (NoSuchMethodException e) {
				throw new DbException("no no-arg constructor in " + type.getName(), e);
			}
			Field underscoreId = null;
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
							|| sqlType(field.getType()) == null) {
						continue;
					}
					field.setAccessible(true);
					if (id == null && isIdField(field, "id")) {
						id = field;
					} else if (underscoreId == null && isIdField(field, "_id")) {
						underscoreId = field;
					} else {
						columns.add(field);
					}
				}
			}
			if (id == null) {
				id = underscoreId;
			} else if (underscoreId != null) {
				columns.add(underscoreId);
			}
		}

		private static boolean isIdField(Field field, String name) {
			Class<?> t = field.getType();
			return field.getName().equals(name)
					&& (t == int.class || t == Integer.class || t == long.class || t == Long.class);
		}
	}
}
