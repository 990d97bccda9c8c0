/*
 * Tests the area audio packages and single audio clips that the page reaches through the
 * JS_Download and ScenicAudio objects. Each test starts a back end on loopback port 18231 serving
 * files from target/backend-audio, launches MainActivity, and calls the page objects as the page
 * script would. The results are then awaited on the main looper, as toasts, as javascript: URLs
 * loaded into the page, or as files under the area's audio folder on the emptied sdcard.
 */
package com.lorsano.tourist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvovel.util.compress.CompressHandler;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.BackEndServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest extends AppTestSupport {
	/**
	 * The port here must match the one BackEndServer is given in startBackEnd.
	 */
	private static final String SERVER = "http://127.0.0.1:18231";
	private final File served = new File("target/backend-audio").getAbsoluteFile();
	/**
	 * Where the app is expected to keep audio, one subfolder per area id, for example
	 * 101/1001.mp3.
	 */
	private final File audioDir = new File(SDCARD, "touristHelper/audio/nanjing");
	private BackEndServer backEnd;

	/**
	 * JUnit runs the superclass's mountSdcard first. The back end is stopped after each test so
	 * the next test can bind the same port again.
	 */
	@Before
	public void startBackEnd() throws Exception {
		served.mkdirs();
		backEnd = new BackEndServer(served, 18231);
	}

	@After
	public void stopBackEnd() {
		backEnd.stop();
	}

	/**
	 * Creates the parent folders first, because Files.write does not create them.
	 */
	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** A zip of two mp3 files, served as /packages/NAME. */
	private void servePackage(String name) throws Exception {
		// The files sit at the top of the zip, so unpacking into area 101 gives 101/1001.mp3
		// directly.
		File work = Files.createTempDirectory("package").toFile();
		File a = write(new File(work, "1001.mp3"), "first spot");
		File b = write(new File(work, "1002.mp3"), "second spot");
		new File(served, "packages").mkdirs();
		CompressHandler.compress(new File[] { a, b }, new File(served, "packages/" + name));
	}

	private static JS_Download downloads(MainActivity activity) {
		return (JS_Download) page(activity).getJavascriptInterface("JS_Download");
	}

	private static JS_ScenicAudio audio(MainActivity activity) {
		return (JS_ScenicAudio) page(activity).getJavascriptInterface("ScenicAudio");
	}

	@Test
	public void downloadedPackageIsUnpackedIntoTheAreaFolder() throws Exception {
		servePackage("101.zip");
		MainActivity activity = launch();

		downloads(activity).startDownLoad(SERVER + "/packages/101.zip", "101.zip", "bar101", "num101", "101");
		waitFor("the download", 10000, () -> ShadowToast.showedToast("下载成功"));

		// The page gets the number id before the bar id, the reverse of the order in
		// startDownLoad, and 100 once the download is complete.
		assertEquals("javascript:updatePrggress('num101','bar101','100')", page(activity).getLastLoadedUrl());
		assertEquals("first spot", new String(Files.readAllBytes(new File(audioDir, "101/1001.mp3").toPath()), "UTF-8"));
		assertTrue(new File(audioDir, "101/1002.mp3").isFile());
		// Once unpacked, the zip under touristHelper/download is no longer there.
		assertFalse(new File(SDCARD, "touristHelper/download/101.zip").exists());
	}

	@Test
	public void failedDownloadTellsThePage() throws Exception {
		MainActivity activity = launch();

		downloads(activity).startDownLoad(SERVER + "/packages/none.zip", "none.zip", "bar9", "num9", "9");
		// none.zip is not served, so the toast carries the 404 status.
		waitFor("the failure", 10000, () -> ShadowToast.showedToast("下载失败！HTTP 404"));

		assertEquals("javascript:downLoadError('num9','bar9')", page(activity).getLastLoadedUrl());
		assertFalse(new File(audioDir, "9").exists());
	}

	@Test
	public void aPackageForAnAreaOutsideTheAudioFolderIsNotUnpacked() throws Exception {
		servePackage("102.zip");
		MainActivity activity = launch();

		// From audioDir (touristHelper/audio/nanjing), "../../escaped" would lead to
		// touristHelper/escaped, so the page should get downLoadError and that folder must not
		// appear.
		downloads(activity).startDownLoad(SERVER + "/packages/102.zip", "102.zip", "bar102", "num102", "../../escaped");
		waitFor("the refusal", 10000, () -> "javascript:downLoadError('num102','bar102')".equals(page(activity).getLastLoadedUrl()));
		assertFalse(new File(SDCARD, "touristHelper/escaped").exists());
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception {
		try (HalfwayServer server = new HalfwayServer()) {
			MainActivity activity = launch();

			downloads(activity).startDownLoad(server.url("big.zip"), "big.zip", "bar7", "num7", "7");
			server.awaitHalf();
			// Waiting for progress makes sure the cancel reaches a download that is already
			// running.
			waitFor("some progress", 10000, () -> String.valueOf(page(activity).getLastLoadedUrl()).startsWith("javascript:updatePrggress"));
			downloads(activity).cancelDownload("big.zip");
			// Sending the rest after the cancel checks that the cancel still wins over a body that
			// does finish.
			server.release();
			File partial = new File(SDCARD, "touristHelper/download/big.zip");
			waitFor("the partial file to go", 5000, () -> !partial.exists());
			// This gives a late success toast time to be posted before the test asserts that none
			// was shown.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();

			assertFalse(ShadowToast.showedToast("下载成功"));
			assertFalse(new File(audioDir, "7").exists());
		}
	}

	@Test
	public void deleteFileRemovesAPackageButNothingOutsideTheAudioFolder() throws Exception {
		write(new File(audioDir, "101/1001.mp3"), "x");
		write(new File(audioDir, "101/more/1.mp3"), "x");
		File outside = write(new File(SDCARD, "touristHelper/keep/1.mp3"), "x");
		JS_Download downloads = downloads(launch());

		// From audioDir this path leads to touristHelper/keep, which must survive.
		downloads.deleteFile("../../keep");
		assertTrue(outside.exists());

		downloads.deleteFile("101");
		assertFalse(new File(audioDir, "101").exists());
		assertTrue(audioDir.isDirectory());
	}

	@Test
	public void presentAudioPlaysAndThePlayerFollowsThePage() throws Exception {
		File mp3 = write(new File(audioDir, "101/1001.mp3"), "audio");
		// ShadowMediaPlayer only prepares a data source that has registered media info; here the
		// clip is 5000 ms long.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		JS_ScenicAudio audio = audio(launch());

		// When the file is already present, playAudio returns its duration and the URL is not
		// used.
		assertEquals(5000, audio.playAudio("101", "1001", SERVER + "/unused.mp3"));
		assertTrue(audio.isPlaying());
		assertEquals(5000, audio.totalDuration());
		// Advancing the shadow clock by 1200 ms moves the playing position to 1200.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(1200, audio.currentPosition());

		audio.pausePlay();
		assertFalse(audio.isPlaying());
		// While paused, the clock moves but the position stays, so replay resumes from 1200.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1200, audio.currentPosition());
		assertEquals(1200, audio.replay());
		assertTrue(audio.isPlaying());

		audio.stopPlay();
		assertFalse(audio.isPlaying());
	}

	@Test
	public void missingAudioIsDownloadedThenPlayed() throws Exception {
		write(new File(served, "audio/1002.mp3"), "downloaded audio");
		JS_ScenicAudio audio = audio(launch());
		List<String> loads = pageLoads(audio);

		// The call runs on the JavaBridge thread, as a page call does. It returns 0 because the
		// file is missing yet, and both page loads must happen on the main thread, since neither
		// carries the off-thread prefix.
		assertEquals(0, (int) fromTheBridge(() -> audio.playAudio("101", "1002", SERVER + "/audio/1002.mp3")));
		waitFor("the audio", 10000, () -> loads.size() == 2);
		assertEquals(Arrays.asList("javascript:tourist.jsplayer.onLoading()", "javascript:tourist.jsplayer.onLoadComplete()"), loads);

		File mp3 = new File(audioDir, "101/1002.mp3");
		assertEquals("downloaded audio", new String(Files.readAllBytes(mp3.toPath()), "UTF-8"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Now the file is present, so the same call plays it and returns its 3000 ms duration.
		assertEquals(3000, audio.playAudio("101", "1002", SERVER + "/audio/1002.mp3"));
	}

	@Test
	public void audioIsKeptOnlyWhenItsDownloadEnds() throws Exception {
		MainActivity activity = launch();
		File mp3 = new File(audioDir, "101/1004.mp3");
		try (HalfwayServer server = new HalfwayServer()) {
			audio(activity).playAudio("101", "1004", server.url("1004.mp3"));
			server.awaitHalf();
			// The body stops at 10000 of the 20000 bytes announced by Content-Length, so the
			// download fails and no file is kept.
			server.drop();
			waitFor("the failure", 10000, () -> "javascript:tourist.jsplayer.onLoadError()".equals(page(activity).getLastLoadedUrl()));
			assertFalse(mp3.exists());
		}
		// With no length header, the closed connection ends the body, and all 20000 bytes count as
		// a complete download.
		try (HalfwayServer server = new HalfwayServer("")) {
			audio(activity).playAudio("101", "1004", server.url("1004.mp3"));
			server.awaitHalf();
			server.release();
			waitFor("the audio", 10000, () -> "javascript:tourist.jsplayer.onLoadComplete()".equals(page(activity).getLastLoadedUrl()));
			assertEquals(20000, mp3.length());
		}
	}

	@Test
	public void audioThatCannotBeDownloadedTellsThePage() throws Exception {
		MainActivity activity = launch();

		audio(activity).playAudio("101", "1003", SERVER + "/audio/none.mp3");
		waitFor("the failure", 10000, () -> "javascript:tourist.jsplayer.onLoadError()".equals(page(activity).getLastLoadedUrl()));
	}

	@Test
	public void anIdLeadingOutsideTheAudioFolderPlaysNothing() throws Exception {
		File outside = write(new File(SDCARD, "touristHelper/secret.mp3"), "x");
		// The media info is registered under the outside file's real path, so playing it would
		// return 4000. The expected 0, together with the page still showing index.html, shows that
		// nothing was played or loaded.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(outside.getCanonicalPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		MainActivity activity = launch();

		assertEquals(0, audio(activity).playAudio("../..", "secret", SERVER + "/audio/1.mp3"));
		assertFalse(audio(activity).isPlaying());
		assertEquals("file:///android_asset/www/index.html", page(activity).getLastLoadedUrl());
	}
}
