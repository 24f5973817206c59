/*
 * Process-wide SQLite helper for the mrtime database, created once at class load with the app
 * context and schema version 1. onCreate builds the event and type tables. The package-private
 * methods give callers insert-or-replace, delete by the id column, and query shortcuts, and each
 * call gets its database handle from the helper.
 */
package com.youdao.mrtime.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youdao.mrtime.global.LogCat;
import com.youdao.mrtime.global.MrTime;

public class DB extends SQLiteOpenHelper {
  
  public interface ICommomField{
    /**
     * Primary-key column name for tables whose rows are removed or fetched by id.
     */
    String id = "id";
  }

	private final LogCat L = LogCat.createInstance(this);
	private static final String db_name = "mrtime";
	private static DB INSTANCE = new DB(MrTime.mrtime(), db_name, null, 1);

	protected static DB db() {
		return INSTANCE;
	}

	public DB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		L.setDebug(false);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
    Event.createTable(db);
    Type.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}


	boolean update(String table, ContentValues vs) {
		boolean ok = true;
		try {
			L.i("insert ", vs.toString());
			// CONFLICT_REPLACE makes this an upsert: an existing row with the same primary key is
			// deleted and the new row is inserted.
			getWritableDatabase().insertWithOnConflict(table, null, vs, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLException e) {
			L.e("update table:" + table+"fialed", e);
			L.e(vs.toString());
			ok = false;
		}
		return ok;
	}

	boolean remove(String table, String id) {
		boolean ok = true;
		try {
			getWritableDatabase().delete(table, ICommomField.id+" = ?", new String[]{id});
		} catch (SQLException e) {
			L.e("delete table:" + table +" width id "+ id +" fialed", e);
			ok = false;
		}
		return ok;
	}
  
	/**
	 * A null column list selects every column, with no grouping or having clause.
	 */
	Cursor query(String table, String selection, String[] selectionArgs, String orderby ){
	  return getReadableDatabase().query(
				table,
				null,
				selection, 
				selectionArgs, 
				null, null, orderby);
	}
	
	Cursor query(String table, String column, String selection, String[] selectionArgs, String orderby ){
	  L.i(column, selection);
	  return getReadableDatabase().query(
	      table,
	      new String[]{column},
				selection, 
				selectionArgs, 
				null, null, orderby);
	}
  
	/**
	 * Selects the rows whose id column equals id, in no particular order.
	 */
	Cursor query(String table, String id) {
	  return query(table, ICommomField.id + " = ?", new String[]{id}, null);
	}
	
}
