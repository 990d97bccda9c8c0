package com.lorsano.tourist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.solvovel.app.framework.common.CommonDialog;
import com.solvovel.app.framework.common.CommonNotification;
import com.solvovel.app.framework.component.net.http.ServerConnector;
import com.solvovel.app.framework.component.receiver.NetworkBroadcastReceiver;
import com.solvovel.app.framework.component.sdcard.SDManager;
import com.solvovel.app.framework.connect.AppConnectionManager;
import com.solvovel.app.framework.plugin.httpClient.form.FormFile;
import com.solvovel.app.framework.plugin.push.handler.DefaultMessageHandler;
import com.solvovel.app.framework.plugin.push.message.Message;
import com.solvovel.app.framework.plugin.push.message.MessageAnalyzer;
import com.solvovel.app.framework.plugin.httpClient.post.HttpPost;
import com.solvovel.app.framework.plugin.httpClient.post.SocketHttpPost;
import com.solvovel.app.framework.util.DataURIUtil;
import com.solvovel.app.framework.util.PhoneUtil;
import com.solvovel.app.framework.util.XmlParseUtil;
import com.solvovel.app.framework.web.object.JS_Poster;
import com.solvovel.app.framework.web.object.JS_Recorder;
import com.solvovel.util.compress.CompressHandler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackEndServer;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest extends AppTestSupport {
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	private static String form(String requestUrl) throws Exception {
		File note = new File(SDCARD, "note.txt");
		Files.write(note.toPath(), "written on the phone".getBytes());
		JSONArray attachs = new JSONArray()
				.put(new JSONObject().put("attachUrl", "www/version.txt").put("source", "assets").put("paramName", "asset"))
				.put(new JSONObject().put("attachUrl", "null").put("source", "sdcard").put("paramName", "skipped"))
				.put(new JSONObject().put("attachUrl", "").put("source", "sdcard").put("paramName", "skipped"))
				.put(new JSONObject().put("attachUrl", note.getPath()).put("source", "sdcard").put("paramName", "note"))
				.put(new JSONObject().put("attachUrl", note.getPath()).put("source", "sdcard"));
		return new JSONObject().put("requestUrl", requestUrl).put("params", new JSONObject().put("city", "南京"))
				.put("attachs", attachs).toString();
	}

	private static void assertFormReceived(String body) {
		assertTrue(body, body.contains("Content-Disposition: form-data; name=\"city\"南京"));
		assertTrue(body, body.contains("name=\"asset\"; filename=\"version.txt\"Content-Type: application/octet-stream" + "version=1"));
		assertTrue(body, body.contains("name=\"note\"; filename=\"note.txt\"Content-Type: application/octet-stream" + "written on the phone"));
		assertTrue(body, body.contains("name=\"attach4\"; filename=\"note.txt\""));
		assertFalse(body, body.contains("skipped"));
		assertTrue(body, body.endsWith("--" + HttpPost.BOUNDARY + "--"));
	}

	@Test
	public void posterPostsTheFormWithItsFilesAndReturnsTheAnswer() throws Exception {
		BackEndServer backEnd = new BackEndServer(new File("target/backend-post"), 18231);
		try {
			MainActivity activity = launch();
			JS_Poster poster = (JS_Poster) page(activity).getJavascriptInterface("Poster");

			assertFormReceived(poster.post(form("http://127.0.0.1:18231/form")));

			poster.asyncPost(form("http://127.0.0.1:18231/form"), "onPosted");
			waitFor("the answer", 10000, () -> String.valueOf(page(activity).getLastLoadedUrl()).startsWith("javascript:onPosted(\""));
			String quoted = page(activity).getLastLoadedUrl();
			assertFormReceived(new JSONArray("[" + quoted.substring("javascript:onPosted(".length(), quoted.length() - 1) + "]").getString(0));
		} finally {
			backEnd.stop();
		}
	}

	@Test
	public void socketPostSendsExactlyTheContentLengthItAnnounces() throws Exception {
		File photo = new File(SDCARD, "photo.png");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		AtomicReference<String> received = new AtomicReference<String>();
		try (ServerSocket server = new ServerSocket(0)) {
			Thread thread = new Thread(() -> {
				try (Socket socket = server.accept()) {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					int length = -1;
					for (String line; !(line = in.readLine()).isEmpty();) {
						if (line.startsWith("Content-Length: ")) {
							length = Integer.parseInt(line.substring(16));
						}
					}
					byte[] body = new byte[length];
					in.readFully(body);
					Thread.sleep(300);
					received.set(in.available() == 0 ? new String(body, "UTF-8") : "more than announced");
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nseen".getBytes());
				} catch (Exception e) {
					received.set(e.toString());
				}
			});
			thread.start();
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("city", "南京");
			FormFile[] files = { new FormFile("photo.png", photo, "photo"), new FormFile("a.txt", "abc".getBytes(), "text") };

			String answer = new SocketHttpPost().post("http://127.0.0.1:" + server.getLocalPort() + "/form", params, files);
			thread.join(5000);

			assertEquals("seen", answer);
			String body = received.get();
			assertTrue(body, body.startsWith("--" + HttpPost.BOUNDARY + "\r\nContent-Disposition: form-data; name=\"city\"\r\n\r\n南京\r\n"));
			assertTrue(body, body.contains("name=\"photo\"; filename=\"photo.png\"\r\nContent-Type: application/octet-stream\r\n\r\n\u0001\u0002\u0003\u0004\u0005\r\n"));
			assertTrue(body, body.endsWith("filename=\"a.txt\"\r\nContent-Type: application/octet-stream\r\n\r\nabc\r\n" + HttpPost.ENDLINE));
		}
	}

	@Test
	public void socketPostOfNoFileSendsTheTextFields() throws Exception {
		BackEndServer backEnd = new BackEndServer(new File("target/backend-post"), 18231);
		try {
			String echo = new SocketHttpPost().post("http://127.0.0.1:18231/form", Map.of("city", "南京"), (FormFile) null);
			assertEquals("--" + HttpPost.BOUNDARY + "\r\nContent-Disposition: form-data; name=\"city\"\r\n\r\n南京\r\n" + HttpPost.ENDLINE, echo);
		} finally {
			backEnd.stop();
		}
	}

	@Test
	public void failedPostsGiveThePageNull() throws Exception {
		JS_Poster poster = (JS_Poster) page(launch()).getJavascriptInterface("Poster");
		List<String> loads = pageLoads(poster);
		String nowhere;
		try (ServerSocket closed = new ServerSocket(0)) {
			nowhere = "http://127.0.0.1:" + closed.getLocalPort() + "/form";
		}

		assertNull(poster.post(form(nowhere)));
		assertNull(poster.post("{}"));
		poster.asyncPost(form(nowhere), "onPosted");
		waitFor("the answer", 10000, () -> loads.size() == 1);
		poster.asyncPost("{}", "onPosted");
		assertEquals(Arrays.asList("javascript:onPosted(null)", "javascript:onPosted(null)"), loads);
	}

	@Test
	public void recorderRecordsTheMicrophoneToA3gpFile() {
		JS_Recorder recorder = (JS_Recorder) page(launch()).getJavascriptInterface("Recorder");
		recorder.startRecord();
		MediaRecorder mediaRecorder = ReflectionHelpers.getField(ReflectionHelpers.getField(recorder, "recorder"), "mediaRecorder");

		String path = recorder.getCurrentRecordFilePath();
		assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory().getPath() + File.separator));
		assertTrue(path, path.endsWith(".3gp"));
		assertEquals(path, shadowOf(mediaRecorder).getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(mediaRecorder).getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadowOf(mediaRecorder).getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadowOf(mediaRecorder).getAudioEncoder());
		assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING, shadowOf(mediaRecorder).getState());

		recorder.stopRecord();
		assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, shadowOf(mediaRecorder).getState());
		assertEquals(path, recorder.getCurrentRecordFilePath());
	}

	@Test
	public void pngDataUriHoldsTheFileInBase64() throws Exception {
		File png = new File(SDCARD, "dot.png");
		byte[] bytes = Files.readAllBytes(new File("src/main/res/drawable/icon_notification.png").toPath());
		Files.write(png.toPath(), bytes);

		assertEquals("data:image/png;base64," + Base64.getEncoder().encodeToString(bytes), DataURIUtil.getPngDataURI(png));
	}

	@Test
	public void xmlElementsStayReadableAfterParsing() {
		List<XmlResourceParser> views = XmlParseUtil.getElements(RuntimeEnvironment.getApplication(), R.layout.notification_update, "TextView");
		assertEquals(2, views.size());
		assertEquals("TextView", views.get(0).getName());
		assertEquals(R.id.notificationTitle, views.get(0).getAttributeResourceValue(ANDROID, "id", 0));
		assertEquals(R.id.notificationPercent, views.get(1).getAttributeResourceValue(ANDROID, "id", 0));
		assertEquals("@" + R.id.notificationPercent, views.get(1).getAttributeValue(ANDROID, "id"));

		XmlResourceParser bar = XmlParseUtil.getElement(RuntimeEnvironment.getApplication(), R.layout.notification_update, "ProgressBar");
		assertNotNull(bar);
		assertEquals("ProgressBar", bar.getName());
		assertEquals(100, bar.getAttributeIntValue(ANDROID, "max", 0));

		assertEquals("@android:style/Widget.ProgressBar.Horizontal",
				XmlParseUtil.getAttributeValue(RuntimeEnvironment.getApplication(), R.layout.notification_update, "ProgressBar", "style"));
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	@Test
	public void zipGivesBackTheSameFilesAndFolders() throws Throwable {
		File source = new File(SDCARD, "source");
		write(new File(source, "guide/spot/1.mp3"), "one");
		write(new File(source, "guide/readme.txt"), "read me");
		new File(source, "guide/empty").mkdirs();
		write(new File(source, "top.txt"), "top");
		File zip = new File(SDCARD, "x.zip");

		CompressHandler.compress(new File[] { new File(source, "guide"), new File(source, "top.txt") }, zip);
		File target = new File(SDCARD, "target");
		CompressHandler.decompress(zip, target);

		assertEquals("one", new String(Files.readAllBytes(new File(target, "guide/spot/1.mp3").toPath())));
		assertEquals("read me", new String(Files.readAllBytes(new File(target, "guide/readme.txt").toPath())));
		assertEquals("top", new String(Files.readAllBytes(new File(target, "top.txt").toPath())));
		assertTrue(new File(target, "guide/empty").isDirectory());
		String[] top = target.list();
		Arrays.sort(top);
		assertArrayEquals(new String[] { "guide", "top.txt" }, top);
	}

	@Test
	public void unzipKeepsEntriesInsideTheTargetFolder() throws Throwable {
		File zip = new File(SDCARD, "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write("x".getBytes());
			out.putNextEntry(new ZipEntry("inside.txt"));
			out.write("y".getBytes());
		}
		File target = new File(SDCARD, "unpacked");
		CompressHandler.decompress(zip, target);

		assertTrue(new File(target, "inside.txt").isFile());
		assertFalse(new File(SDCARD, "escaped.txt").exists());
	}

	@Test
	public void appVersionIsTheCallingAppsOwn() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 7;

		assertEquals(7, PhoneUtil.getAppVersion(context));
	}

	@Test
	public void serverCallsAtOnceDoNotEndEachOther() throws Exception {
		// answers /N after N milliseconds
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			try {
				Thread.sleep(Long.parseLong(path.substring(1)));
			} catch (InterruptedException e) {
			}
			byte[] body = ("{\"path\":\"" + path + "\"}").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			FutureTask<JSONObject> first = new FutureTask<JSONObject>(() -> ServerConnector.instance().get(base + "/500", null));
			new Thread(first).start();
			Thread.sleep(200);
			assertEquals("/1000", ServerConnector.instance().get(base + "/1000", null).getString("path"));
			assertEquals("/500", first.get(10, TimeUnit.SECONDS).getString("path"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void networkReceiverTakesABroadcastOnADeviceWithoutMobileData() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		new NetworkBroadcastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void sdManagerListsOnlyTheFilesTheFilterTakes() throws Exception {
		File dir = new File(SDCARD, "list");
		write(new File(dir, "a.mp3"), "a");
		write(new File(dir, "sub/b.mp3"), "b");
		write(new File(dir, "sub/c.txt"), "c");
		FileFilter mp3 = file -> file.getName().endsWith(".mp3");

		List<File> files = SDManager.getInstance().getFiles(dir, mp3);
		assertEquals(2, files.size());
		assertTrue(files.stream().allMatch(mp3::accept));
		List<String> paths = SDManager.getInstance().getFilePathes(dir, mp3);
		assertEquals(2, paths.size());
		assertTrue(paths.stream().allMatch(path -> path.endsWith(".mp3")));
	}

	@Test
	public void aNotificationsNewIntentKeepsItsOwnExtras() {
		Context app = RuntimeEnvironment.getApplication();
		CommonNotification notification = new CommonNotification(app, 7, R.drawable.icon_notification, 0,
				new Intent(app, MainActivity.class).putExtra("spot", "1"));
		notification.setNotificationIntent(new Intent(app, MainActivity.class).putExtra("spot", "2"));
		notification.notify("spot 2", "spot 2", "spot 2", true);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("2", shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent().getStringExtra("spot"));
	}

	@Test
	public void aPoolWithoutConnectionsLendsNone() {
		assertNull(AppConnectionManager.getConnection());
		assertNull(AppConnectionManager.getConnection());
	}

	@Test
	public void commonDialogDismissClosesTheDialogItShows() {
		CommonDialog dialog = new CommonDialog(open(), R.string.update_dialog_title);
		dialog.show();
		assertTrue(dialog.isShowing());

		dialog.dismiss();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(dialog.isShowing());
	}

	/** A device's MediaRecorder: start() fails while the microphone is busy, stop() as with no audio captured yet. */
	@Implements(MediaRecorder.class)
	public static class FailingMediaRecorder extends ShadowMediaRecorder {
		static boolean microphoneBusy;
		static ShadowMediaRecorder failed;

		@Implementation
		protected void start() {
			if (microphoneBusy) {
				failed = this;
				throw new RuntimeException("start failed.");
			}
			super.start();
		}

		@Implementation
		protected void stop() {
			throw new RuntimeException("stop failed.");
		}
	}

	@Test
	@Config(shadows = FailingMediaRecorder.class)
	public void aRecorderThatFailsIsReleased() throws Exception {
		JS_Recorder recorder = (JS_Recorder) page(open()).getJavascriptInterface("Recorder");
		Object manager = ReflectionHelpers.getField(recorder, "recorder");
		FailingMediaRecorder.microphoneBusy = true;
		recorder.startRecord();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, FailingMediaRecorder.failed.getState());
		assertNull(recorder.getCurrentRecordFilePath());

		FailingMediaRecorder.microphoneBusy = false;
		recorder.startRecord();
		MediaRecorder started = ReflectionHelpers.getField(manager, "mediaRecorder");
		recorder.stopRecord();
		waitFor("the release", 5000, () -> shadowOf(started).getState() == ShadowMediaRecorder.STATE_RELEASED);
	}

	@Test
	public void pushMessagesCutShortOrWithoutAnActivityDoNotFail() {
		Message cut = MessageAnalyzer.analyze("<message><body>[code]1[/code][title]T");
		assertNull(cut.getTitle());

		open();
		Message message = MessageAnalyzer.analyze("<message><body>[code]1[/code][title]T[/title][content]C[/content]</body></message>");
		new DefaultMessageHandler().handle(RuntimeEnvironment.getApplication(), message, null);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("T", shadowOf(shadowOf(manager).getNotification(1)).getContentTitle().toString());
	}
}
