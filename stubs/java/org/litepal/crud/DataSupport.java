/*
 * Stand-in for LitePal's DataSupport (not served by any registry), written from the app's calls:
 * one table per model class (named after it) with rows (id, json), the model kept as Gson JSON.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class DataSupport {

	private static final Gson GSON = new Gson();

	/** Inserts this object; an int/long field named "id" gets the new row id. */
	public boolean save() {
		long row = LitePal.getDatabase().insert(table(getClass()), null, values(this));
		if (row == -1) {
			return false;
		}
		setId(this, row);
		return true;
	}

	/** Replaces row id with this object; the number of rows changed. */
	public int update(long id) {
		return LitePal.getDatabase().update(table(getClass()), values(this), "id = ?", new String[] { String.valueOf(id) });
	}

	public static <T extends DataSupport> void saveAll(Collection<T> models) {
		for (T model : models) {
			model.save();
		}
	}

	public static <T> T find(Class<T> modelClass, long id) {
		List<T> rows = query(modelClass, " WHERE id = ?", String.valueOf(id));
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static <T> T findFirst(Class<T> modelClass) {
		List<T> rows = query(modelClass, " ORDER BY id LIMIT 1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return query(modelClass, " ORDER BY id");
	}

	public static int delete(Class<?> modelClass, long id) {
		return LitePal.getDatabase().delete(table(modelClass), "id = ?", new String[] { String.valueOf(id) });
	}

	private static <T> List<T> query(Class<T> modelClass, String clause, String... args) {
		List<T> rows = new ArrayList<>();
		try (Cursor c = LitePal.getDatabase().rawQuery("SELECT id, json FROM " + table(modelClass) + clause, args)) {
			while (c.moveToNext()) {
				T model = GSON.fromJson(c.getString(1), modelClass);
				setId(model, c.getLong(0));
				rows.add(model);
			}
		}
		return rows;
	}

	/** The quoted table name of modelClass, the table made if missing. */
	private static String table(Class<?> modelClass) {
		String table = '"' + modelClass.getSimpleName() + '"';
		LitePal.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
		return table;
	}

	private static ContentValues values(Object model) {
		ContentValues values = new ContentValues();
		values.put("json", GSON.toJson(model));
		return values;
	}

	private static void setId(Object model, long id) {
		try {
			Field f = model.getClass().getDeclaredField("id");
			f.setAccessible(true);
			if (f.getType() == int.class) {
				f.setInt(model, (int) id);
			} else if (f.getType() == long.class) {
				f.setLong(model, id);
			}
		} catch (NoSuchFieldException e) {
			// no "id" field: nothing mirrors the row id
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
