package cn.gc.popgame.tools.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.gc.popgame.tools.db.SQLiteDatabaseUtils;
import cn.gc.popgame.tools.db.annotation.Column;
import cn.gc.popgame.tools.db.annotation.Id;
import cn.gc.popgame.tools.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes objects of T in the table named by T's @Table. Each field with @Column is the
 * column of that name; the @Id field identifies a row for update and delete. T is the type
 * argument the subclass gives, e.g. DownloadDao extends TemplateDao&lt;DownloadAppItem&gt;.
 */
public abstract class TemplateDao<T> {

	private SQLiteDatabaseUtils dbHelper;
	private Class<T> clazz;
	private String tableName;
	private List<Field> columnFields = new ArrayList<Field>();
	private Field idField;

	@SuppressWarnings("unchecked")
	public TemplateDao(SQLiteDatabaseUtils dbHelper) {
		this.dbHelper = dbHelper;
		this.clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		this.tableName = clazz.getAnnotation(Table.class).name();
		for (Field field : clazz.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				columnFields.add(field);
				if (field.isAnnotationPresent(Id.class)) {
					idField = field;
				}
			}
		}
	}

	/**
	 * Every row of the table.
	 */
	public List<T> find() {
		return rawQuery("select * from " + tableName, null);
	}

	/**
	 * Runs sql with selectionArgs and returns one T per result row, its @Column fields set from
	 * the columns of the same name. The cursor is always read to its end, so UPDATE and DELETE
	 * statements run here too (and give an empty list).
	 */
	public List<T> rawQuery(String sql, String[] selectionArgs) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field field : columnFields) {
					int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
					if (index != -1 && !cursor.isNull(index)) {
						setField(entity, field, cursor, index);
					}
				}
				list.add(entity);
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Inserts entity as a new row; returns its row id, or -1 when the insert fails (for example
	 * when a row with the same @Id value exists).
	 */
	public long insert(T entity) {
		return dbHelper.getWritableDatabase().insert(tableName, null, toContentValues(entity));
	}

	/**
	 * Writes all @Column fields of entity into the row with the same @Id value.
	 */
	public void update(T entity) {
		try {
			Object id = idField.get(entity);
			dbHelper.getWritableDatabase().update(tableName, toContentValues(entity),
					idField.getAnnotation(Column.class).name() + " = ?", new String[] { String.valueOf(id) });
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes the rows whose @Id column equals id; returns how many were deleted.
	 */
	public int delete(String id) {
		return dbHelper.getWritableDatabase().delete(tableName,
				idField.getAnnotation(Column.class).name() + " = ?", new String[] { id });
	}

	private ContentValues toContentValues(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columnFields) {
				String name = field.getAnnotation(Column.class).name();
				Object value = field.get(entity);
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Integer) {
					values.put(name, (Integer) value);
				} else if (value instanceof Long) {
					values.put(name, (Long) value);
				} else {
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private void setField(T entity, Field field, Cursor cursor, int index) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == int.class || type == Integer.class) {
			field.set(entity, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(entity, cursor.getLong(index));
		} else {
			field.set(entity, cursor.getString(index));
		}
	}
}
