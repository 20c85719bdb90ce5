/*
 * Runs the DBControllerImpl content provider through a ContentResolver on its recently_mall path:
 * two inserts, a query held open across the second insert, an update and a delete, checking the
 * row count at each step and that the application's helper list sees the same rows. It then clears
 * the provider's static DBHelper field by reflection and sets the provider up again, and that
 * instance must still insert and query.
 */
package com.example.android_rentatia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.example.android_rentatia.AppTestBase;
import com.example.android_rentatia.MainApplication;

public class DBControllerImplTest extends AppTestBase {

	private static final Uri MALL = Uri.parse("content://" + DBControllerImpl.AUTHORITY + "/recently_mall");

	private static ContentValues shop(String id) {
		ContentValues values = new ContentValues();
		values.put("shopId", id);
		values.put("shopName", "shop" + id);
		return values;
	}

	@Test
	public void providerCountsItsChangesAndLeavesOpenCursorsAndTheAppsListUsable() throws Exception {
		Robolectric.setupContentProvider(DBControllerImpl.class, DBControllerImpl.AUTHORITY);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		resolver.insert(MALL, shop("7"));
		// The cursor is opened between the two inserts, so moving it afterwards shows that a later
		// write leaves an open cursor readable.
		Cursor cursor = resolver.query(MALL, new String[] { "shopId" }, null, null, null);
		resolver.insert(MALL, shop("8"));
		assertTrue(cursor.moveToFirst());
		cursor.close();
		assertEquals(2, MainApplication.mDbHelper.getList().size());
		ContentValues name = new ContentValues();
		name.put("shopName", "renamed");
		assertEquals(1, resolver.update(MALL, name, "shopId = ?", new String[] { "7" }));
		// A null selection deletes every row, so the count is 2: shops 7 and 8.
		assertEquals(2, resolver.delete(MALL, null, null));

		// Started by the system before the application's init.
		Field helper = DBControllerImpl.class.getDeclaredField("DBHelper");
		helper.setAccessible(true);
		// A static field is set with a null target object. The count of 1 afterwards shows that
		// only shop 9 is present, since the earlier delete emptied the table.
		helper.set(null, null);
		Robolectric.setupContentProvider(DBControllerImpl.class, DBControllerImpl.AUTHORITY);
		resolver.insert(MALL, shop("9"));
		cursor = resolver.query(MALL, new String[] { "shopId" }, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.close();
	}
}
