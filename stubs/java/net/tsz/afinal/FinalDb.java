// Stand-in for the afinal ORM's FinalDb (net.tsz.afinal): the few members the app calls, over Android's own SQLite.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores plain entity objects in SQLite tables: one table per class (named by {@link Table},
 * else the class's simple name), one column per non-static field of type int, long, boolean,
 * String, double or float, and the {@link Id} field as primary key.
 */
public class FinalDb {

	private static final String TAG = "FinalDb";

	/** Called from SQLiteOpenHelper.onUpgrade when the stored version is older than the requested one. */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase db;
	private final boolean debug;

	private FinalDb(SQLiteDatabase db, boolean debug) {
		this.db = db;
		this.debug = debug;
	}

	public static FinalDb create(Context context, String dbName, boolean debug, int dbVersion,
			DbUpdateListener listener) {
		Helper helper = new Helper(context, dbName, dbVersion, listener);
		return new FinalDb(helper.getWritableDatabase(), debug);
	}

	/** Creates the entity's table when it does not exist yet. */
	public void checkTableExist(Class<?> clazz) {
		Mapping m = Mapping.of(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(quote(m.table)).append(" (");
		boolean first = true;
		if (m.idField != null) {
			sql.append(quote(m.idColumn)).append(' ').append(sqlType(m.idField.getType()));
			sql.append(isInteger(m.idField.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			first = false;
		}
		for (Field f : m.fields) {
			if (!first) {
				sql.append(", ");
			}
			sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
			first = false;
		}
		sql.append(')');
		exec(sql.toString());
	}

	/** Inserts the entity as one row; an integer id that is 0 is left to SQLite to assign. */
	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTableExist(clazz);
		Mapping m = Mapping.of(clazz);
		ContentValues values = new ContentValues();
		try {
			if (m.idField != null) {
				Object id = m.idField.get(entity);
				boolean unset = id == null
						|| (isInteger(m.idField.getType()) && ((Number) id).longValue() == 0L);
				if (!unset) {
					put(values, quote(m.idColumn), id);
				}
			}
			for (Field f : m.fields) {
				put(values, quote(f.getName()), f.get(entity));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		if (debug) {
			Log.d(TAG, "insert into " + m.table + ": " + values.keySet());
		}
		db.insertOrThrow(quote(m.table), null, values);
	}

	/** Reads every row of the entity's table into new instances. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Class<T> clazz) {
		checkTableExist(clazz);
		Mapping m = Mapping.of(clazz);
		List<String> columns = new ArrayList<String>();
		List<Field> targets = new ArrayList<Field>();
		if (m.idField != null) {
			columns.add(quote(m.idColumn));
			targets.add(m.idField);
		}
		for (Field f : m.fields) {
			columns.add(quote(f.getName()));
			targets.add(f);
		}
		if (debug) {
			Log.d(TAG, "select all from " + m.table);
		}
		ArrayList<T> result = new ArrayList<T>();
		Cursor c = db.query(quote(m.table), columns.toArray(new String[0]), null, null, null, null, null);
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T item = ctor.newInstance();
				for (int i = 0; i < targets.size(); i++) {
					read(c, i, targets.get(i), item);
				}
				result.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return result;
	}

	private void exec(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
		db.execSQL(sql);
	}

	private static void put(ContentValues values, String column, Object v) {
		if (v == null) {
			values.putNull(column);
		} else if (v instanceof Integer) {
			values.put(column, (Integer) v);
		} else if (v instanceof Long) {
			values.put(column, (Long) v);
		} else if (v instanceof Boolean) {
			values.put(column, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Double) {
			values.put(column, (Double) v);
		} else if (v instanceof Float) {
			values.put(column, (Float) v);
		} else {
			values.put(column, v.toString());
		}
	}

	private static void read(Cursor c, int i, Field f, Object target) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (c.isNull(i)) {
			if (!t.isPrimitive()) {
				f.set(target, null);
			}
			return;
		}
		if (t == int.class || t == Integer.class) {
			f.set(target, c.getInt(i));
		} else if (t == long.class || t == Long.class) {
			f.set(target, c.getLong(i));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(target, c.getInt(i) != 0);
		} else if (t == double.class || t == Double.class) {
			f.set(target, c.getDouble(i));
		} else if (t == float.class || t == Float.class) {
			f.set(target, c.getFloat(i));
		} else {
			f.set(target, c.getString(i));
		}
	}

	private static boolean isInteger(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static boolean isSupported(Class<?> t) {
		return isInteger(t) || t == boolean.class || t == Boolean.class || t == String.class
				|| t == double.class || t == Double.class || t == float.class || t == Float.class;
	}

	private static String sqlType(Class<?> t) {
		if (isInteger(t) || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == String.class) {
			return "TEXT";
		}
		return "REAL";
	}

	private static String quote(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}

	/** How one entity class maps to its table. */
	private static final class Mapping {
		String table;
		Field idField;
		String idColumn;
		final List<Field> fields = new ArrayList<Field>();

		static Mapping of(Class<?> clazz) {
			Mapping m = new Mapping();
			Table table = clazz.getAnnotation(Table.class);
			// A class without a table name uses its simple name here, whereas afinal uses the full
			// class name with dots turned into underscores.
			m.table = table != null && table.name().length() > 0 ? table.name() : clazz.getSimpleName();
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					// Only int, long, boolean, String, double and float fields are kept here and
					// others are silently skipped, whereas afinal also stores types such as short,
					// char and Date.
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
							|| !isSupported(f.getType())) {
						continue;
					}
					f.setAccessible(true);
					Id id = f.getAnnotation(Id.class);
					// Only an @Id field becomes the key here, whereas afinal also falls back to a
					// field named id or _id.
					if (id != null && m.idField == null) {
						m.idField = f;
						m.idColumn = id.column().length() > 0 ? id.column() : f.getName();
					} else {
						m.fields.add(f);
					}
				}
			}
			return m;
		}
	}

	private static final class Helper extends SQLiteOpenHelper {
		private final DbUpdateListener listener;

		Helper(Context context, String name, int version, DbUpdateListener listener) {
			super(context, name, null, version);
			this.listener = listener;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Tables are created on demand by checkTableExist.
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Without a listener an upgrade leaves the tables as they are here, whereas afinal's
			// helper drops every table.
			if (listener != null) {
				listener.onUpgrade(db, oldVersion, newVersion);
			}
		}
	}
}
