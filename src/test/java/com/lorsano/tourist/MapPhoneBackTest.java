/*
 * Drives the page's Map, Phone and webview objects and MainActivity's back key under Robolectric.
 * Locations go in through the shadow LocationManager as GCJ-02 points, and getLocation must return
 * JSON holding the WGS-84 point. The controller case checks that fixes are taken only between
 * resume and stop, and that no listener is left after destroy. The back-key cases count goBack
 * calls on the page and read the latest toast; the last one turns System.exit into an exception so
 * it can read the exit status.
 */
package com.lorsano.tourist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;

import com.lorsano.tourist.util.Gps;
import com.lorsano.tourist.util.PositionUtil;
import com.solvovel.app.framework.web.object.JS_WebView;

import java.security.Permission;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapPhoneBackTest extends AppTestSupport {

	// a GCJ-02 point in Beijing and its WGS-84 counterpart
	private static final double GCJ_LAT = 39.915, GCJ_LON = 116.404;
	private static final double WGS_LAT = 39.91359571849836, WGS_LON = 116.39775550083061;

	/**
	 * Hands one GPS fix, stamped with the current time, to the shadow LocationManager, which
	 * passes it to the listeners registered at that moment.
	 */
	private static void fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
	}

	private static String location(MainActivity activity) {
		// Reads the Map object's last location, which is null until a fix has arrived.
		return ((JS_Map) page(activity).getJavascriptInterface("Map")).getLocation();
	}

	@Test
	public void getLocationGivesTheDevicesFixInWgs84() throws Exception {
		MainActivity activity = launch();
		assertNull(location(activity));

		fix(GCJ_LAT, GCJ_LON);
		// Delivery does not happen within the call, so the test polls for up to 2000 ms.
		waitFor("the fix", 2000, () -> location(activity) != null);

		JSONObject jo = new JSONObject(location(activity));
		// The JSON keys are longitude and latitude, and the 1e-9 tolerance leaves room only for
		// floating-point rounding in the conversion.
		assertEquals(WGS_LON, jo.getDouble("longitude"), 1e-9);
		assertEquals(WGS_LAT, jo.getDouble("latitude"), 1e-9);
	}

	@Test
	public void gcjToWgs84LeavesPointsOutsideChinaAlone() {
		// The point lies outside China, so the conversion must return the input exactly, as the
		// zero tolerance demands.
		Gps paris = PositionUtil.gcj_To_Gps84(48.8566, 2.3522);
		assertEquals(48.8566, paris.getWgLat(), 0);
		assertEquals(2.3522, paris.getWgLon(), 0);
	}

	@Test
	public void locationClientTakesFixesBetweenResumeAndStop() throws Exception {
		ActivityController<MainActivity> controller = launchController();
		MainActivity activity = controller.get();
		fix(GCJ_LAT, GCJ_LON);
		waitFor("the fix", 2000, () -> location(activity) != null);
		String first = location(activity);

		controller.pause().stop();
		fix(31.0, 121.0);
		// Runs everything queued on the main looper, so a delivery that was only pending would
		// show up before the equality check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(first, location(activity));

		controller.restart().start().resume();
		fix(32.06, 118.79);
		// Polls until a location different from the first appears, which shows that resume
		// registered for fixes again.
		waitFor("a fix after resume", 2000, () -> !first.equals(location(activity)));

		controller.pause().stop().destroy();
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// After destroy, no location listener may still be registered.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void showOpensTheMapAtTheSpot() {
		MainActivity activity = launch();
		((JS_Map) page(activity).getJavascriptInterface("Map")).show("118.79", "32.06", "南京");

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The geo URI puts latitude first: show("118.79", "32.06", ...) gives geo:32.06,118.79, so
		// show takes longitude and then latitude.
		assertEquals("geo:32.06,118.79", intent.getDataString());
	}

	@Test
	public void callDialsTheNumber() throws Exception {
		MainActivity activity = launch();
		((JS_Phone) page(activity).getJavascriptInterface("Phone")).call("02584000000");

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:02584000000", intent.getDataString());
		String[] permissions = activity.getPackageManager()
				.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		// Besides firing ACTION_CALL, the app's manifest must request CALL_PHONE.
		assertTrue(Arrays.asList(permissions).contains(Manifest.permission.CALL_PHONE));
	}

	/** A page the WebView loaded, as it enters the history. */
	private static void open(MainActivity activity, String url) {
		// The entry is also pushed onto the shadow WebView's history, because the back handling
		// below depends on that history.
		activity.webView.loadUrl(url);
		page(activity).pushEntryToHistory(url);
	}

	@Test
	public void backGoesBackInHistoryButAsksTwiceOnAnExitPage() {
		MainActivity activity = launch();
		open(activity, "file:///android_asset/www/guide.html");
		open(activity, "file:///android_asset/www/spot.html");
		open(activity, "file:///android_asset/www/audio.html");

		// With audio.html on top, back is consumed and becomes one goBack call with no toast.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, page(activity).getGoBackInvocations());
		assertNull(ShadowToast.getLatestToast());

		((JS_WebView) page(activity).getJavascriptInterface("webview")).back();
		assertEquals(2, page(activity).getGoBackInvocations());

		// With home.html on top, back no longer goes back; it shows the toast instead and the
		// activity stays open.
		open(activity, "file:///android_asset/www/home.html");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, page(activity).getGoBackInvocations());
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void secondBackWithinTwoSecondsWithoutHistoryFinishes() {
		MainActivity activity = launch();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// The second back calls System.exit; this manager turns that call into a SecurityException
		// carrying the status, so the JVM running the test keeps going.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			// Allows every other check, including restoring the previous manager in finally.
			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the app exits");
		} catch (SecurityException exit) {
			// Status 0 is expected. isFinishing holds below only because finish runs before exit,
			// since nothing more of onKeyDown runs after the exception.
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(activity.isFinishing());
	}
}
