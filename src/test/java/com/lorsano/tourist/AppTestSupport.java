package com.lorsano.tourist;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device the app runs on in tests: a mounted external storage that stays at one place for the
 * whole test class (the app keeps its paths in statics), emptied before each test.
 */
public abstract class AppTestSupport {
	protected static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

	@Before
	public void mountSdcard() throws Exception {
		if (SDCARD.exists()) {
			try (Stream<java.nio.file.Path> paths = Files.walk(SDCARD.toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** MainActivity as the launcher starts it. */
	protected static MainActivity launch() {
		return launchController().get();
	}

	protected static ActivityController<MainActivity> launchController() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	protected static ShadowWebView page(MainActivity activity) {
		return shadowOf(activity.webView);
	}

	/** MainActivity started without the launcher's intent: no activity jobs run. */
	protected static MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds. */
	protected static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Serves one download of 20000 bytes on loopback: half at once, the rest on release(). */
	protected static class HalfwayServer extends Thread implements AutoCloseable {
		private final ServerSocket socket = new ServerSocket(0);
		private final CountDownLatch sentHalf = new CountDownLatch(1);
		private final CountDownLatch release = new CountDownLatch(1);

		HalfwayServer() throws Exception {
			start();
		}

		String url(String name) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/" + name;
		}

		@Override
		public void run() {
			try (Socket client = socket.accept()) {
				client.getInputStream().read(new byte[4096]);
				OutputStream out = client.getOutputStream();
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 20000\r\nConnection: close\r\n\r\n".getBytes());
				out.write(new byte[10000]);
				out.flush();
				sentHalf.countDown();
				release.await();
				out.write(new byte[10000]);
			} catch (Exception e) {
				// the client went away
			}
		}

		void awaitHalf() throws InterruptedException {
			if (!sentHalf.await(10, TimeUnit.SECONDS)) {
				fail("nobody asked for the download");
			}
		}

		void release() throws InterruptedException {
			release.countDown();
			join(10000);
		}

		@Override
		public void close() throws Exception {
			release.countDown();
			socket.close();
		}
	}
}
