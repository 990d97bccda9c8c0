/*
 * Launches MainActivity under Robolectric and checks what start-up leaves behind: settings read
 * from AppConfig, the runtime and download folders under the app folder on external storage,
 * SdBaseService started, the versionCheck job running, and the home page loaded with its
 * JavaScript objects. A second case points external storage at a plain file, so the app folder
 * cannot be made, and expects a toast and a finishing activity.
 */
package com.lorsano.tourist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solvovel.app.framework.AppManager;
import com.solvovel.app.framework.base.activity.BaseActivityManager;
import com.solvovel.app.framework.component.service.SdBaseService;
import com.solvovel.app.framework.config.AppConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

	@Test
	public void launchReadsSettingsStartsServiceAndJobAndShowsHomePage() throws Exception {
		MainActivity activity = launch();

		assertEquals("touristHelper", AppConfig.getString("app-name"));
		assertEquals("UTF-8", AppConfig.getString("param-encoding"));
		// Both folders sit under touristHelper on the SDCARD root and are named by the runtime-dir
		// and download-dir settings.
		assertTrue(new File(SDCARD, "touristHelper/" + AppConfig.getString("runtime-dir")).isDirectory());
		assertTrue(new File(SDCARD, "touristHelper/" + AppConfig.getString("download-dir")).isDirectory());

		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SdBaseService.class.getName(), service.getComponent().getClassName());

		// Polls for up to 5000 ms, since the job need not be in jobMap, or running, by the time
		// launch returns.
		waitFor("the version check job", 5000, () -> BaseActivityManager.jobMap.get("versionCheck") instanceof VersionCheckActivityJob
				&& versionJobRunning());

		assertEquals("file:///android_asset/www/index.html", page(activity).getLastLoadedUrl());
		// Each name must be bound on the page's WebView; a missing one fails with the name as the
		// message.
		for (String name : new String[] { "Upgrade", "Map", "Phone", "JS_Download", "ScenicAudio", "link", "qq", "sina",
				"webview", "Poster", "push", "Recorder" }) {
			assertNotNull(name, page(activity).getJavascriptInterface(name));
		}
	}

	@Test
	public void launchWithoutAnAppFolderTellsTheUserAndFinishes() throws Exception {
		File notAFolder = new File(SDCARD, "file");
		// An empty file stands where a folder is expected, so once external storage points at it
		// no app folder can be created beneath it.
		Files.write(notAFolder.toPath(), new byte[0]);
		ShadowEnvironment.setExternalStorageDirectory(notAFolder.toPath());
		// as in a new process
		ReflectionHelpers.setStaticField(AppManager.class, "INITED", false);

		MainActivity activity = launch();
		assertEquals("很遗憾，应用初始化失败，无法启动！", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
