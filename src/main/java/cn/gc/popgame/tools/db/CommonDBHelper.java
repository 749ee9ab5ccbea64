package cn.gc.popgame.tools.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import cn.gc.popgame.tools.db.annotation.Column;
import cn.gc.popgame.tools.db.annotation.Id;
import cn.gc.popgame.tools.db.annotation.Table;

import java.lang.reflect.Field;

/**
 * Creates one table per model class: the table is named by @Table, each field with @Column is a
 * column of its type (TEXT when no type is given), and the @Id field is the primary key. Fields
 * without @Column are not stored. An upgrade drops the tables and creates them again.
 */
public class CommonDBHelper extends SQLiteOpenHelper {

	private Class<?>[] modelClasses;

	public CommonDBHelper(Context context, String name, CursorFactory factory, int version,
			Class<?>[] modelClasses) {
		super(context, name, factory, version);
		this.modelClasses = modelClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL(getCreateSql(clazz));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL("DROP TABLE IF EXISTS " + clazz.getAnnotation(Table.class).name());
		}
		onCreate(db);
	}

	private String getCreateSql(Class<?> clazz) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(clazz.getAnnotation(Table.class).name()).append(" (");
		boolean first = true;
		for (Field field : clazz.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null) {
				continue;
			}
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(column.name()).append(' ').append(column.type().length() > 0 ? column.type() : "TEXT");
			if (field.isAnnotationPresent(Id.class)) {
				sql.append(" PRIMARY KEY");
			}
		}
		sql.append(")");
		return sql.toString();
	}
}
