/*
 * Declares the contract for a small SQLite access layer. Callers call init with a context,
 * database name and version, then call open, then use save, update, query, queryAll, delete or
 * dropTable, and call close when done. The constants name the bundled database file and its schema
 * version.
 */
package com.example.android_rentatia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public interface DBController {
	/**
	 * 数据库名
	 */
	public static String DATABASE_NAME="recently.db";
	public static String DB_PATH = "/data/data/com.example.android_rentatia/databases/";
	public final static String CACHE_DB_NAME = "recently.db";
	/**
	 * 数据库版本号
	 */
	public final static int CACHE_DB_VERSION = 1;

	public void init(Context context, String dbName, int version);
	
	public void close();
	
	public void dropTable(String tablename) throws SQLException;
	
	public DBController open() throws SQLException;

	public long save(String tableName, ContentValues initialValues);

	public boolean update(String tableName, String where, ContentValues args);

	public Cursor query(String tableName, String[] requestFields,
			String where);

	public Cursor queryAll(String tableName, String[] requestFields);

	/**
	 * The whereArgs values fill the ? placeholders in where, in order.
	 */
	public boolean delete(String tableName, String where, String... whereArgs);

}
