/*
 * Tests the APK and resource upgrade paths against a local BackEndServer on port 18231, which
 * serves files written under target/backend-upgrade. Each test writes its own version JSON files,
 * and the Upgrade object or the launch itself checks them. The outcome shows in the page callback,
 * the download notification built from R.layout.notification_update, the update dialog and the
 * files on the shadow SDCARD. HalfwayServer lets a test look at a download between awaitHalf and
 * release. The last case builds a zipped www package with a version.mapping and checks how
 * ResourceVersionManager applies it inside the runtime folder.
 */
package com.lorsano.tourist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvovel.app.framework.plugin.version.DefaultResourceUpdateHandler;
import com.solvovel.app.framework.plugin.version.ResourceVersionManager;
import com.solvovel.util.compress.CompressHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackEndServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends AppTestSupport {
	private final File served = new File("target/backend-upgrade").getAbsoluteFile();
	private BackEndServer backEnd;

	@Before
	public void startBackEnd() throws Exception {
		served.mkdirs();
		// Each test begins with no version files, so a check finds none until the test serves one.
		new File(served, "version/apk.json").delete();
		new File(served, "version/resource.json").delete();
		backEnd = new BackEndServer(served, 18231);
	}

	@After
	public void stopBackEnd() {
		backEnd.stop();
	}

	private void serve(String path, byte[] content) throws Exception {
		File file = new File(served, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	private void serveApkVersion(int version, String downloadUrl) throws Exception {
		serve("version/apk.json", ("{\"version\":" + version + ",\"description\":\"new guide\",\"downloadUrl\":\"" + downloadUrl + "\"}").getBytes());
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The download notification is posted with the layout's resource id as its notification
		// id.
		return shadowOf(manager).getNotification(R.layout.notification_update);
	}

	private static String title(Notification notification) {
		return String.valueOf(shadowOf(notification).getContentTitle());
	}

	/** The progress notification's title, percent and bar, as the status bar shows them. */
	private static View progressView() {
		Notification notification = notification();
		if (notification == null || notification.contentView == null) {
			return null;
		}
		Application app = RuntimeEnvironment.getApplication();
		// apply inflates the RemoteViews against the application, so its TextViews and ProgressBar
		// can be queried.
		return notification.contentView.apply(app, new FrameLayout(app));
	}

	private static void assertProgressShown() throws Exception {
		// Polls until the percent text reads 50%, matching the halfway point the callers wait for.
		waitFor("a progress notification", 10000, () -> progressView() != null
				&& "50%".equals(((TextView) progressView().findViewById(R.id.notificationPercent)).getText().toString()));
		View view = progressView();
		assertEquals("touristHelper正在下载", ((TextView) view.findViewById(R.id.notificationTitle)).getText().toString());
		assertEquals(50, ((ProgressBar) view.findViewById(R.id.notificationProgress)).getProgress());
	}

	private static void assertInstallOffered() throws Exception {
		waitFor("the completion notification", 10000, () -> title(notification()).equals("touristHelper下载完成"));
		Intent install = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(SDCARD, "touristHelper/download/touristHelper.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// The saved file must hold all 20000 bytes.
		assertEquals(20000, apk.length());
	}

	@Test
	public void upgradeCheckTellsThePageEachTimeAfresh() throws Exception {
		MainActivity activity = open();
		JS_Upgrade upgrade = (JS_Upgrade) page(activity).getJavascriptInterface("Upgrade");
		List<String> loads = pageLoads(upgrade);

		serve("version/apk.json", "{\"version\":2}".getBytes());
		upgrade.isUpgradeAvailable("onUpgradeCheck");
		// A version of 2 on its own is enough for the callback to get 'true'.
		waitFor("the answer", 10000, () -> "javascript:onUpgradeCheck('true')".equals(page(activity).getLastLoadedUrl()));

		serveApkVersion(1, "http://127.0.0.1:18231/apk/touristHelper.apk");
		upgrade.isUpgradeAvailable("onUpgradeCheck");
		// Version 1 is no upgrade, so the callback is called with no argument rather than 'false'.
		waitFor("the second answer", 10000, () -> "javascript:onUpgradeCheck()".equals(page(activity).getLastLoadedUrl()));

		serveApkVersion(2, "http://127.0.0.1:18231/apk/touristHelper.apk");
		backEnd.stop();
		// Loading about:blank replaces the last URL, so the wait below cannot be satisfied by the
		// earlier, identical answer.
		activity.webView.loadUrl("about:blank");
		upgrade.isUpgradeAvailable("onUpgradeCheck");
		// With the back end down, the check still answers, with no argument.
		waitFor("the answer without back end", 10000, () -> "javascript:onUpgradeCheck()".equals(page(activity).getLastLoadedUrl()));
		// A new server is started so that the @After stop has one to stop.
		backEnd = new BackEndServer(served, 18231);
		// Every recorded load, in order, with exactly one per check.
		assertEquals(Arrays.asList("javascript:onUpgradeCheck('true')", "javascript:onUpgradeCheck()", "javascript:onUpgradeCheck()"), loads);
	}

	/** The Upgrade object after the page's check found version 2 to download from downloadUrl. */
	private JS_Upgrade checkedUpgrade(String downloadUrl) throws Exception {
		MainActivity activity = open();
		JS_Upgrade upgrade = (JS_Upgrade) page(activity).getJavascriptInterface("Upgrade");
		serveApkVersion(2, downloadUrl);
		upgrade.isUpgradeAvailable("onUpgradeCheck");
		waitFor("the check", 10000, () -> "javascript:onUpgradeCheck('true')".equals(page(activity).getLastLoadedUrl()));
		return upgrade;
	}

	@Test
	public void apkDownloadShowsProgressThenOffersTheInstall() throws Exception {
		try (HalfwayServer server = new HalfwayServer()) {
			// startDownload fetches from the downloadUrl that the check found.
			checkedUpgrade(server.url("touristHelper.apk")).startDownload();
			server.awaitHalf();
			assertProgressShown();
			server.release();
			assertInstallOffered();
		}
	}

	@Test
	public void apkDownloadWithoutALengthOffersTheInstall() throws Exception {
		// Only the install offer is checked here; with no length, the progress text is not
		// asserted.
		try (HalfwayServer server = new HalfwayServer("")) {
			checkedUpgrade(server.url("touristHelper.apk")).startDownload();
			server.awaitHalf();
			server.release();
			assertInstallOffered();
		}
	}

	@Test
	public void failedApkDownloadIsNotified() throws Exception {
		checkedUpgrade("http://127.0.0.1:18231/apk/missing.apk").startDownload();
		// A missing file at downloadUrl ends with the failure title on the same notification.
		waitFor("the failure notification", 10000, () -> title(notification()).equals("touristHelper下载失败"));
	}

	private static AlertDialog awaitUpdateDialog() throws Exception {
		waitFor("the update dialog", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title and both button labels are fixed texts of the update dialog.
		assertEquals("发现新版本，是否更新？", shadowOf(dialog).getTitle().toString());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		return dialog;
	}

	private static List<BroadcastReceiver> receivers() {
		List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Only receivers for the cancel-download action are counted.
			if (wrapper.getIntentFilter().hasAction("android.intent.action.CANCEL_DOWNLOAD_NOTIFICATION")) {
				receivers.add(wrapper.getBroadcastReceiver());
			}
		}
		return receivers;
	}

	@Test
	public void launchOffersTheUpdateAndConfirmDownloadsIt() throws Exception {
		try (HalfwayServer server = new HalfwayServer()) {
			serveApkVersion(2, server.url("touristHelper.apk"));
			ActivityController<MainActivity> controller = launchController();
			long launched = System.currentTimeMillis();

			AlertDialog dialog = awaitUpdateDialog();
			// The dialog must appear no sooner than 4900 ms after launch.
			assertTrue(System.currentTimeMillis() - launched >= 4900);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			server.awaitHalf();
			assertProgressShown();
			server.release();
			assertInstallOffered();

			// While the download notification exists, one cancel-download receiver is registered;
			// destroying the launcher must unregister it, even with another activity opened in the
			// meantime.
			assertEquals(1, receivers().size());
			open();
			Thread.sleep(1000);
			controller.pause().stop().destroy();
			assertTrue(receivers().isEmpty());
		}
	}

	@Test
	public void cancelInTheUpdateDialogDownloadsNothing() throws Exception {
		serveApkVersion(2, "http://127.0.0.1:18231/apk/touristHelper.apk");
		// The APK is served as well, so a download would succeed if cancel started one.
		serve("apk/touristHelper.apk", new byte[20000]);
		launch();

		AlertDialog dialog = awaitUpdateDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Thread.sleep(1000);
		// Idles the main looper after the wait, so any work queued by the click has run before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(notification());
		assertFalse(new File(SDCARD, "touristHelper/download/touristHelper.apk").exists());
	}

	@Test
	public void aRecreatedLauncherStartChecksAgainAndOffersTheUpdate() throws Exception {
		List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions that end uncaught on any thread are collected here, so a crash in background
		// work fails the test instead of going unseen.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			serveApkVersion(1, "http://127.0.0.1:18231/apk/touristHelper.apk");
			ActivityController<MainActivity> controller = launchController();
			// 7000 ms is longer than the dialog delay checked above, so by now version 1 has been
			// checked and nothing has been shown.
			Thread.sleep(7000);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			serveApkVersion(2, "http://127.0.0.1:18231/apk/touristHelper.apk");
			// Recreating the activity must run the check again, and this time it finds version 2.
			controller.recreate();
			awaitUpdateDialog();
			assertEquals(new ArrayList<Throwable>(), uncaught);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void resourceUpdateAppliesTheMappingInsideTheRuntimeFolder() throws Exception {
		open();
		File runtime = new File(SDCARD, "touristHelper/runtime");
		// Files already in runtime: old.html to delete, app.js to replace, and lib/old.js in a
		// folder to replace; keep.txt lies outside runtime.
		Files.write(new File(runtime, "old.html").toPath(), "old".getBytes());
		Files.write(new File(runtime, "app.js").toPath(), "v1".getBytes());
		new File(runtime, "lib").mkdirs();
		Files.write(new File(runtime, "lib/old.js").toPath(), "old".getBytes());
		File outside = new File(SDCARD, "touristHelper/keep.txt");
		Files.write(outside.toPath(), "keep".getBytes());

		File work = Files.createTempDirectory("www").toFile();
		File content = new File(work, "www");
		new File(content, "css").mkdirs();
		new File(content, "lib").mkdirs();
		Files.write(new File(content, "lib/new.js").toPath(), "lib".getBytes());
		Files.write(new File(content, "new.html").toPath(), "new".getBytes());
		Files.write(new File(content, "app.js").toPath(), "v2".getBytes());
		Files.write(new File(content, "css/site.css").toPath(), "css".getBytes());
		// By the checks below, 1 adds, 2 replaces its target with the source and 3 deletes; paths
		// with .. point beyond runtime.
		Files.write(new File(content, "version.mapping").toPath(),
				"1 new.html\n1 css\n2 app.js app.js\n2 lib lib\n3 old.html\n3 ../keep.txt\n1 ../../evil.html\n".getBytes());
		// evil.html sits beside www in the work folder, outside the zipped content.
		Files.write(new File(content, "../evil.html").toPath(), "evil".getBytes());
		serve("version/resource.json", "{\"version\":2}".getBytes());
		new File(served, "resource").mkdirs();
		// The zip holds the contents of www, with version.mapping at its top level.
		CompressHandler.compress(content.listFiles(), new File(served, "resource/www.zip"));

		List<Integer> messages = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));
		// The handler's check is seen only through its log line; the manager is then driven step
		// by step.
		new DefaultResourceUpdateHandler(RuntimeEnvironment.getApplication(), handler).checkResourceUpgrade();
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "检测到应用资源包邮更新！".equals(log.msg)));
		ResourceVersionManager manager = new ResourceVersionManager(RuntimeEnvironment.getApplication(), handler);
		assertEquals(1, manager.getCurrentVersion());
		assertTrue(manager.isUpgradeAvailable());
		manager.download();
		// download finishes in the background, so the test waits for a message whose what is 3
		// before calling install.
		waitFor("the resource package", 10000, () -> messages.contains(3));
		manager.install();

		assertEquals("new", new String(Files.readAllBytes(new File(runtime, "new.html").toPath())));
		assertEquals("css", new String(Files.readAllBytes(new File(runtime, "css/site.css").toPath())));
		assertEquals("v2", new String(Files.readAllBytes(new File(runtime, "app.js").toPath())));
		// lib was replaced as a whole: old.js is gone, and new.js is inside lib rather than at the
		// runtime root.
		assertArrayEquals(new String[] { "new.js" }, new File(runtime, "lib").list());
		assertFalse(new File(runtime, "new.js").exists());
		assertFalse(new File(runtime, "old.html").exists());
		// Mapping lines that lead out of runtime change nothing: keep.txt survives and evil.html
		// is not created.
		assertTrue(outside.exists());
		assertFalse(new File(SDCARD, "touristHelper/evil.html").exists());
		// The unpacked package in the download folder is gone after install.
		assertFalse(new File(SDCARD, "touristHelper/download/www").exists());

		serve("version/resource.json", "{\"version\":1}".getBytes());
		// A served version of 1 and a missing version file both mean no upgrade.
		assertFalse(manager.isUpgradeAvailable());
		new File(served, "version/resource.json").delete();
		assertFalse(manager.isUpgradeAvailable());
	}
}
