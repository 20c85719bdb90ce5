package com.example.android_rentatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentatia.domain.Shoper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainApplicationTest extends AppTestBase {

	@Test
	public void applicationFromManifestSetsUpLocationImagesAndDatabase() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		MainApplication app = MainApplication.getApplication();
		assertNotNull(app.mLocationClient);
		assertTrue(ImageLoader.getInstance().isInited());
		// recently.db comes from the assets with its recently_mall table.
		assertEquals(0, MainApplication.mDbHelper.getList().size());
		Shoper shoper = new Shoper();
		shoper.setShopId("7");
		shoper.setShopName("shop");
		MainApplication.mDbHelper.insertRecordMall(shoper);
		assertEquals("7", ((Shoper) MainApplication.mDbHelper.getList().get(0)).getShopId());
	}
}
