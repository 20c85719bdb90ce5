/*
 * Implements the database contract over one SQLite file, and also exposes that file as a content
 * provider. init copies the bundled database from the app's assets into the database directory
 * when no file is there yet, then builds the shared helper. open must run after init, because the
 * contract methods all work through the db field that open sets. Provider calls check the URI
 * authority and take the table name from the URI path. They use the same helper and notify
 * observers of the URI after a write.
 */
package com.example.android_rentatia.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.rentatia.util.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBControllerImpl extends ContentProvider implements DBController {
	private Context mContext;
	private static final MyLogger logger = MyLogger.getLogger("DBControllerImpl");

	public static final String AUTHORITY = "com.imoyo.aitangqiao";

	/**
	 * Static, so every instance shares one helper, and the latest init call replaces it; onCreate
	 * treats null as "init has not run".
	 */
	private static DatabaseHelper DBHelper;
	/**
	 * Set only by open; the contract methods assume open has already set it.
	 */
	private SQLiteDatabase db;

	public void dropTable(String tablename) throws SQLException {
		// IF EXISTS makes dropping a missing table a no-op rather than an error.
		String sql =  "DROP TABLE IF EXISTS  " + tablename;
		db.execSQL(sql);
	}
	
	public DBControllerImpl open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	public long save(String tableName, ContentValues initialValues) {
		logger.d("--------------->saveTable:" + tableName);
		return db.insert(tableName, null, initialValues);
	}

	public boolean update(String tableName, String where, ContentValues args) {
		// True when at least one row changed. The where clause gets no arguments, so its values
		// must be written into it directly; a null where updates every row.
		return db.update(tableName, args, where, null) > 0;
	}

	public Cursor query(String tableName, String[] requestFields, String where) {
		// The leading true requests DISTINCT, so rows that are identical in the requested columns
		// come back once.
		return db.query(true, tableName, requestFields, where, null,
				null, null, null, null);
	}
	
	public Cursor queryAll(String tableName, String[] requestFields) {
		return db.query(true, tableName, requestFields, null, null, null, null, null, null);
	}

	public boolean delete(String tableName, String where, String... whereArgs) {
		// delete returns the affected-row count, so false means no row matched.
		return db.delete(tableName, where, whereArgs) > 0;
	}

	/**
	 * A copy failure is only logged, and the helper is still built afterwards.
	 */
	public void init(Context context, String dbName, int version) {
		logger.e("DBControllerImpl-----------> init");
		mContext = context;
		try {
			createDataBase();
		} catch(Exception e) {
			logger.error(":::onCreate+DatabaseHelper:error");
			e.printStackTrace();
		}
		DBHelper = new DatabaseHelper(context, dbName, null, version);
	}
	
	/**
	 * onCreate adds no tables, so the schema comes from the copied asset file; onUpgrade drops
	 * each name in tables, then reruns onCreate.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		private List<String> tables = new ArrayList<String>();
		
		DatabaseHelper(Context _context, String dbName,
				SQLiteDatabase.CursorFactory cFactory,int version) {
			super(_context, dbName, null, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
			for (String tablename : tables) {
				String sql =  "DROP TABLE IF EXISTS  " + tablename;
				_db.execSQL(sql);
			}
			onCreate(_db);
		}

	}

	
	//创建附近逛街数据库
	public void createDataBase(){
        // 系统对sqlite数据库存放位置，由Context.getDatabasePath给出
		Log.e("createDataBase", "createDataBase:");
        if(!checkDbExist()){
        	 Log.e("copy", "copy");
            copyDataBase();
        }
     }
	
	public void copyDataBase() {
        //从assets目录复制数据库
		InputStream is = null;
		OutputStream os = null;
		// mkdir creates only the last directory level, so the parent of the database directory
		// must already exist.
		File f = mContext.getDatabasePath(CACHE_DB_NAME).getParentFile();
        if (!f.exists()) {
               f.mkdir();
        }
		try {
			is = mContext.getResources().getAssets().open(CACHE_DB_NAME);
			String outFileName = mContext.getDatabasePath(CACHE_DB_NAME).getPath();

			os = new FileOutputStream(outFileName);

			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.flush();
			os.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A partial copy would pass checkDbExist and never be copied again.
			mContext.getDatabasePath(CACHE_DB_NAME).delete();
		} finally {
			// Closes the streams when the copy failed part way; on success they were closed
			// already in the try block.
			try {
				if (os != null) {
					os.flush();
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	//判断数据库是否存在
	public boolean checkDbExist() {
		// Only checks that the file exists, not its size or content.
		String db_path = mContext.getDatabasePath(CACHE_DB_NAME).getPath();
		File filedatabase = new File(db_path);
		return filedatabase.exists();
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (!AUTHORITY.equals(uri.getAuthority())) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// open fetches db from the helper before each provider write, because the provider may be
		// running without any caller having opened it.
		open();
		int count = db.delete(tableFromUri(uri), selection, selectionArgs);
		
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	public Uri insert(Uri uri, ContentValues initialValues) {
		if (!AUTHORITY.equals(uri.getAuthority())) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		open();
		// A failed insert returns -1, which gives a null result and no change notification. On
		// success the request URI itself is returned, not one carrying the new row id.
		if (save(tableFromUri(uri), initialValues) < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		
		return uri;
	}

	public boolean onCreate() {
		logger.e("--------------provider oncreate-------");
		// The system may create the provider before the application has called init.
		if (DBHelper == null) {
			init(getContext(), DATABASE_NAME, CACHE_DB_VERSION);
		}
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		logger.e("--------------------provider query---------------");
		if (!AUTHORITY.equals(uri.getAuthority())) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(tableFromUri(uri));
		qb.setStrict(true);

		// Reads use getReadableDatabase directly, so query works even if open was never called.
		SQLiteDatabase db = DBHelper.getReadableDatabase();

		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, null);

		// Registering the URI lets this cursor learn of the notifyChange calls made by the write
		// methods.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if (!AUTHORITY.equals(uri.getAuthority())) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		open();
		int count = db.update(tableFromUri(uri), values, selection, selectionArgs);
		
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	private static String tableFromUri(Uri uri) {
		// The path /recently_mall becomes "recently_mall" in quotes. Any embedded double quote is
		// doubled, so the whole name is read as one identifier; a null path would throw here.
		String name = uri.getPath().substring(1);
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

}
