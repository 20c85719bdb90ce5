/*
 * Checks that the application object named in the manifest sets up its location client, image
 * loader and bundled recent-shops database, that the first storage scan labels slot 0, and that a
 * JSON post reaches the server with its Chinese text intact. The server field and waitFor used
 * here are inherited from AppTestBase.
 */
package com.example.android_rentatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.example.stubserver.StubServer;
import com.example.util.imagemanage.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentatia.domain.Shoper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class MainApplicationTest extends AppTestBase {

	@Test
	public void applicationFromManifestSetsUpLocationImagesAndDatabase() {
		// The runner creates the manifest's application class, so this check must pass before
		// MainApplication's static getter can be relied on.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		MainApplication app = MainApplication.getApplication();
		assertNotNull(app.mLocationClient);
		assertTrue(ImageLoader.getInstance().isInited());
		// recently.db comes from the assets with its recently_mall table.
		assertEquals(0, MainApplication.mDbHelper.getList().size());
		// The table starts empty, so one insert must come back as the only row with its shopId "7"
		// unchanged.
		Shoper shoper = new Shoper();
		shoper.setShopId("7");
		shoper.setShopName("shop");
		MainApplication.mDbHelper.insertRecordMall(shoper);
		assertEquals("7", ((Shoper) MainApplication.mDbHelper.getList().get(0)).getShopId());
	}

	@Test
	public void firstStorageRunLabelsThePrimaryCardInternal() {
		// The storage state is set to mounted before the scan, so the primary card is reported as
		// present when the label at index 0 is read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StorageUtils.determineStorageUtils(RuntimeEnvironment.getApplication());
		assertEquals("存储卡0(内置)", StorageUtils.labels[0]);
	}

	@Test
	public void jsonPostSendsChineseAsUtf8() throws Exception {
		// A one-element array lets the anonymous handler pass the decoded body back to the test.
		final String[] got = new String[1];
		server.wap("echo", new StubServer.Handler() {
			public Object handle(JSONObject json, HttpExchange exchange) throws IOException {
				// Decoding the raw bytes as UTF-8 makes any other charset on the sending side fail
				// the final comparison.
				got[0] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				return "{}";
			}
		});
		// Both callbacks are empty because the test checks what the server received, not the
		// reply.
		HttpUtilNew.getInstance().post("echo", "{\"name\":\"老街火锅\"}", new HttpCallback() {
			public void onSuccess(String content) {
			}

			public void onNetError(int ret, String error) {
			}
		});
		// The post completes asynchronously, so the comparison waits until the handler has filled
		// got[0].
		waitFor("posted body", new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		assertEquals("{\"name\":\"老街火锅\"}", got[0]);
	}
}
