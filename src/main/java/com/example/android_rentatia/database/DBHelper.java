/*
 * Records and reads the recently browsed shops in the recently_mall table, through a DBController
 * that the constructor opens. insertRecordMall deletes any row with the same shopId before
 * inserting, so a revisited shop is stored again rather than duplicated. getList reads every row
 * back into new Shoper objects. The cursor and the current Shoper are held in fields between
 * calls.
 */
package com.example.android_rentatia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentatia.domain.Shoper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Function: 最近浏览表数据库帮助类
 *
 */
public class DBHelper {
	SQLiteDatabase db;
	Cursor mCursor;
	DBController mDbController;
	private Shoper shoper;
	private List<Shoper> shoperList;
	public DBHelper(DBController dbController){
		mDbController = dbController;
		// With DBControllerImpl, init must already have run, because open uses the helper that
		// init builds.
		mDbController.open();
	}
	
	/**
	 * 插入广场
	 */
	public void insertRecordMall(Shoper shoper) {

		this.shoper = shoper;

		ContentValues values = new ContentValues();
		// Columns with no source field on Shoper are stored as empty strings, not left null.
		values.put("areaId", "");
		values.put("areaName", shoper.areaName);
		values.put("labelName", shoper.labelName);
		values.put("posX", shoper.posX);
		values.put("posY", shoper.posY);
		values.put("radius", shoper.radius);
		values.put("shopId", shoper.shopId);
		values.put("shopLabelId", "");
		values.put("shopName", shoper.shopName);
		values.put("shopTypeId","");
		values.put("shopTypeName", shoper.shopTypeName);
		values.put("streetDoor", "");
		values.put("productImg", shoper.imagePath);
	
		// Deleting first replaces an earlier row for this shop, so it is not duplicated.
		mDbController.delete("recently_mall", "shopId = ?", shoper.shopId);
		mDbController.save("recently_mall", values);

	}
	
	/**
	 * 获取全部数据
	 */
	public List getList(){
		shoperList = new ArrayList<Shoper>();
		// queryAll requests distinct rows with no ordering, so the list comes back in whatever
		// order SQLite returns.
		mCursor = mDbController.queryAll("recently_mall", new String[] {"areaName","labelName","posX","posY","radius","shopId","shopName","shopTypeName","productImg"});
		if (mCursor.getCount() > 0){
			mCursor.moveToFirst();//移动到第一条记录
			while (mCursor.isAfterLast() == false) {
		        //循环取出每一列数据
				shoper = new Shoper();
				shoper.areaName = mCursor.getString(mCursor.getColumnIndex("areaName"));
				shoper.labelName = mCursor.getString(mCursor.getColumnIndex("labelName"));
				shoper.posX = mCursor.getString(mCursor.getColumnIndex("posX"));
				shoper.posY = mCursor.getString(mCursor.getColumnIndex("posY"));
				shoper.radius = mCursor.getString(mCursor.getColumnIndex("radius"));
				shoper.shopId = mCursor.getString(mCursor.getColumnIndex("shopId"));
				shoper.shopName = mCursor.getString(mCursor.getColumnIndex("shopName"));
				shoper.shopTypeName = mCursor.getString(mCursor.getColumnIndex("shopTypeName"));
				shoper.imagePath = mCursor.getString(mCursor.getColumnIndex("productImg"));
				
				shoperList.add(shoper);
		        //移动到下一条记录
		        mCursor.moveToNext();  
		}
		
	}
		// Reached on both the empty and non-empty paths, so the cursor is closed before returning.
		mCursor.close();
		
		return shoperList;
}

}
