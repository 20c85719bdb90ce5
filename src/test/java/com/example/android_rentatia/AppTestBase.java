package com.example.android_rentatia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.example.stubserver.Store;
import com.example.stubserver.StubServer;

/**
 * Runs each test against a fresh stand-in server (stubs/server), started inside the test because
 * Robolectric installs its TLS provider only there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// MainApplication keeps the first instance in a static; each test has a new one.
		Field instance = MainApplication.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, RuntimeEnvironment.getApplication());
		MainApplication.getApplication().initialize();
		server = new StubServer();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The server's data, e.g. store().code(mobile) for the SMS code sent to a phone. */
	protected Store store() {
		return server.store;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
