package com.lorsano.tourist;

import android.content.Intent;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start in its host, Robolectric: launches MainActivity with the MAIN/LAUNCHER intent,
 * as the launcher does, and prints what the screen holds. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ShadowWebView page = org.robolectric.Shadows.shadowOf(activity.webView);
		Map<String, Object> objects = new TreeMap<String, Object>(
				ReflectionHelpers.<Map<String, Object>>getField(page, "javascriptInterfaces"));
		System.out.println("MainActivity shows " + page.getLastLoadedUrl());
		for (Map.Entry<String, Object> object : objects.entrySet()) {
			System.out.println("  JS object " + object.getKey() + ": " + object.getValue().getClass().getName());
		}
	}
}
