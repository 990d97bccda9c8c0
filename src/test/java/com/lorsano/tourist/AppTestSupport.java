package com.lorsano.tourist;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebView;

import com.solvovel.app.framework.web.core.SdHybridAppPlugin;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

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

	/** Runs a page's call as the WebView does: on its JavaBridge thread, which has a looper of its own. */
	protected static <T> T fromTheBridge(Callable<T> call) throws Exception {
		HandlerThread bridge = new HandlerThread("JavaBridge");
		bridge.start();
		FutureTask<T> task = new FutureTask<T>(call);
		new Handler(bridge.getLooper()).post(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	/** The URLs the plugin loads in its page from now on, each marked that is loaded off the main thread. */
	protected static List<String> pageLoads(SdHybridAppPlugin plugin) {
		List<String> loads = new CopyOnWriteArrayList<String>();
		WebView page = ReflectionHelpers.getField(plugin, "webView");
		ReflectionHelpers.setField(plugin, "webView", new WebView(RuntimeEnvironment.getApplication()) {
			@Override
			public void loadUrl(String url) {
				loads.add(Looper.myLooper() == Looper.getMainLooper() ? url : "off the main thread: " + url);
				page.loadUrl(url);
			}
		});
		return loads;
	}

	/** Whether a thread is in VersionCheckActivityJob.execute. */
	protected static boolean versionJobRunning() {
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).anyMatch(
				frame -> frame.getClassName().equals(VersionCheckActivityJob.class.getName()) && frame.getMethodName().equals("execute"));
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

	/**
	 * Serves one download of 20000 bytes on loopback: half at once, the rest on release(), or
	 * nothing more on drop().
	 */
	protected static class HalfwayServer extends Thread implements AutoCloseable {
		private final ServerSocket socket = new ServerSocket(0);
		private final CountDownLatch sentHalf = new CountDownLatch(1);
		private final CountDownLatch release = new CountDownLatch(1);
		private final String lengthHeader;
		private volatile boolean drop;

		HalfwayServer() throws Exception {
			this("Content-Length: 20000\r\n");
		}

		/** lengthHeader "": the answer's length is told by the end of the connection alone. */
		HalfwayServer(String lengthHeader) throws Exception {
			this.lengthHeader = lengthHeader;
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
				out.write(("HTTP/1.1 200 OK\r\n" + lengthHeader + "Connection: close\r\n\r\n").getBytes());
				out.write(new byte[10000]);
				out.flush();
				sentHalf.countDown();
				release.await();
				if (!drop) {
					out.write(new byte[10000]);
				}
			} catch (Exception e) {
				// the client went away
			}
		}

		void awaitHalf() throws InterruptedException {
			if (!sentHalf.await(10, TimeUnit.SECONDS)) {
				fail("nobody asked for the download");
			}
		}

		void drop() throws InterruptedException {
			drop = true;
			release();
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
