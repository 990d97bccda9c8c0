/*
 * Exercises the push path against a live XMPP server. SdBaseService is started by hand and bound
 * into the application, its SmackPushMessageReceiver logs in, and the page's push object registers
 * or logs in other accounts. The tests read state by reflection into the receiver's client and
 * connection. A second Smack connection, the peer, creates accounts and sends chat messages, and
 * each arrival is checked as the notification with id 1. The receiver and the notification
 * switches are static, so they are reset after each test, and the last cases break the connection
 * and check that a connectivity broadcast brings back one session.
 */
package com.lorsano.tourist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solvovel.app.framework.component.net.smack.OpenfireClient;
import com.solvovel.app.framework.component.service.SdBaseService;
import com.solvovel.app.framework.plugin.push.SmackPushMessageReceiver;
import com.solvovel.app.framework.web.object.JS_PushSetting;

import java.net.Socket;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Needs the XMPP server of conf/plugin-push.xml (Prosody, started by .ci/run) with the account
 * tourist/tourist.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {
	private ServiceController<SdBaseService> service;

	@After
	public void stopService() {
		// service is null for tests that never started one.
		if (service != null) {
			service.destroy();
		}
		// the next test starts with the settings of plugin-push.xml, as a new process would
		SmackPushMessageReceiver.receiver = null;
		JS_PushSetting.openNotification();
		JS_PushSetting.openNotificationSound();
	}

	/** SdBaseService started as Android starts it after the app's startService at launch. */
	private void startService() {
		// Calls create and then startCommand with flags 0 and start id 1.
		service = Robolectric.buildService(SdBaseService.class).create().startCommand(0, 1);
		Context app = RuntimeEnvironment.getApplication();
		// Registers the service's own binder, so a later bindService to SdBaseService from the app
		// is handed this instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, SdBaseService.class), service.get().onBind(new Intent(app, SdBaseService.class)));
	}

	/** The push receiver's XMPP connection, or null. */
	private static XMPPConnection connection() {
		if (SmackPushMessageReceiver.receiver == null) {
			return null;
		}
		// Both fields are private and read by reflection; either may be null before the receiver
		// has connected.
		OpenfireClient client = ReflectionHelpers.getField(SmackPushMessageReceiver.receiver, "client");
		return client == null ? null : ReflectionHelpers.<XMPPConnection>getField(client, "connection");
	}

	/** The user the push receiver is logged in as, or null. */
	private static String loggedInUser() {
		XMPPConnection connection = connection();
		return connection != null && connection.isAuthenticated() ? connection.getUser() : null;
	}

	private static String newUser() {
		// For example, the UUID 123e4567-e89b-12d3-a456-426614174000 loses its dashes and keeps
		// its first 12 characters, giving u123e4567e89b, so each test gets a fresh account name.
		return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	@Test
	public void serviceStartLogsInWithTheConfiguredUser() throws Exception {
		startService();
		waitFor("the login", 10000, () -> loggedInUser() != null);
		// The full JID carries a resource after tourist@localhost, so only its start is compared;
		// the user is also the assertion message.
		assertTrue(loggedInUser(), loggedInUser().startsWith("tourist@localhost"));
	}

	/** The page's push object, with the service started and logged in as the configured user. */
	private JS_PushSetting launchWithPush() throws Exception {
		MainActivity activity = launch();
		startService();
		waitFor("the first login", 10000, () -> loggedInUser() != null);
		return (JS_PushSetting) page(activity).getJavascriptInterface("push");
	}

	private static boolean loggedInAs(String user) {
		// String.valueOf turns a null user into "null", so a missing login gives false rather than
		// an exception; the @localhost suffix stops u1 from matching u1x.
		return String.valueOf(loggedInUser()).startsWith(user + "@localhost");
	}

	private static void awaitLogin(String user) throws InterruptedException {
		waitFor("the login as " + user, 10000, () -> loggedInAs(user));
	}

	@Test
	public void pushRegisterCreatesTheAccountAndLogsIn() throws Exception {
		JS_PushSetting push = launchWithPush();
		String user = newUser();

		// pushRegister answers true straight away; the login that follows is awaited separately.
		assertTrue(push.pushRegister(user, "secret"));
		awaitLogin(user);
	}

	/** An account made by another client, with the password "secret". */
	private static String newAccount() throws Exception {
		String user = newUser();
		XMPPConnection maker = peer();
		// The peer is connected but not logged in, so the account is created through in-band
		// registration.
		maker.getAccountManager().createAccount(user, "secret");
		maker.disconnect();
		return user;
	}

	/** The app logged in through the page as a user made for the test. */
	private static String loginThroughThePage(JS_PushSetting push) throws Exception {
		String user = newAccount();
		assertTrue(push.pushLogin(user, "secret"));
		awaitLogin(user);
		return user;
	}

	@Test
	public void pushLoginLogsInAsAnExistingAccount() throws Exception {
		loginThroughThePage(launchWithPush());
	}

	@Test
	public void pushLoginAfterAWrongPasswordLogsIn() throws Exception {
		JS_PushSetting push = launchWithPush();
		String user = newAccount();
		push.pushLogin(user, "wrong");
		// A refused login shows only as this log line, so the test waits for it before trying the
		// right password.
		waitFor("the refused login", 10000,
				() -> ShadowLog.getLogs().stream().anyMatch(log -> "Login openfire failed!".equals(log.msg)));

		push.pushLogin(user, "secret");
		awaitLogin(user);
		assertMessageArrives(user);
	}

	@Test
	public void pushRegisterOfAnAccountThatExistsFailsAndKeepsTheSession() throws Exception {
		JS_PushSetting push = launchWithPush();
		String user = loginThroughThePage(push);
		int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();

		// tourist already exists, so registering it fails; the number of bound service connections
		// must not grow, and the earlier session must still receive messages.
		assertFalse(push.pushRegister("tourist", "other"));
		assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertTrue(loggedInAs(user));
		assertMessageArrives(user);
	}

	/** Another XMPP client: tourist on a resource of its own. */
	private static XMPPConnection peer() throws Exception {
		// Opens a plain connection to localhost:15222 with security disabled; it only connects and
		// leaves login to the caller.
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 15222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection peer = new XMPPConnection(config);
		peer.connect();
		return peer;
	}

	private static void send(XMPPConnection peer, String user, String title, String content) {
		Message message = new Message(user + "@localhost", Message.Type.chat);
		// The body wraps the title and content in the bracket tags that end up as the
		// notification's title and text; code is always 1 here.
		message.setBody("[code]1[/code][title]" + title + "[/title][content]" + content + "[/content]");
		peer.sendPacket(message);
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver's notifications are looked up under id 1.
		return shadowOf(manager).getNotification(1);
	}

	private static Notification awaitNotification(String title) throws Exception {
		// Waits until the id-1 notification carries this title; String.valueOf keeps a null title
		// from throwing.
		waitFor(title, 10000, () -> notification() != null && title.equals(String.valueOf(shadowOf(notification()).getContentTitle())));
		return notification();
	}

	/** A message from another client to the user becomes a notification. */
	private static void assertMessageArrives(String user) throws Exception {
		XMPPConnection peer = peer();
		// The resource peer keeps this session apart from any other tourist session on the server.
		peer.login("tourist", "tourist", "peer");
		try {
			send(peer, user, "to " + user, "C");
			awaitNotification("to " + user);
		} finally {
			peer.disconnect();
		}
	}

	@Test
	public void messagesBecomeNotificationsAsTheSwitchesSay() throws Exception {
		String user = loginThroughThePage(launchWithPush());
		XMPPConnection peer = peer();
		peer.login("tourist", "tourist", "peer");
		try {
			send(peer, user, "T", "C");
			Notification notification = awaitNotification("T");
			assertEquals("C", shadowOf(notification).getContentText().toString());
			// Sound is on by default, so the first notification asks for DEFAULT_SOUND, and its
			// content intent opens MainActivity.
			assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
			Intent open = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

			JS_PushSetting.closeNotificationSound();
			send(peer, user, "quiet", "C");
			assertEquals(0, awaitNotification("quiet").defaults & Notification.DEFAULT_SOUND);

			JS_PushSetting.closeNotification();
			((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			// cancelAll above removed the earlier notification, so the null check can pass only if
			// this message posts none.
			send(peer, user, "hidden", "C");
			// Absence cannot be polled for, so the test allows 1500 ms for a notification that
			// must never come.
			Thread.sleep(1500);
			assertNull(notification());

			JS_PushSetting.openNotification();
			JS_PushSetting.openNotificationSound();
			send(peer, user, "back", "C");
			assertTrue((awaitNotification("back").defaults & Notification.DEFAULT_SOUND) != 0);
		} finally {
			peer.disconnect();
		}
	}

	@Test
	public void connectivityChangeLogsInAgainAfterTheConnectionWentDown() throws Exception {
		String user = loginThroughThePage(launchWithPush());
		// Stopping the receiver drops its connection, so no user is logged in until the broadcast.
		SmackPushMessageReceiver.receiver.stop();
		assertNull(loggedInUser());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		awaitLogin(user);
	}

	@Test
	public void afterTheNetworkDroppedTheConnectionOneSessionStays() throws Exception {
		String user = loginThroughThePage(launchWithPush());
		XMPPConnection dropped = connection();
		// Smack's own reconnection would come back 5 to 15 s after the drop
		long reconnectionDelayOver = System.currentTimeMillis() + 18000;
		// Closes the raw socket as a network failure would, with no clean logout.
		ReflectionHelpers.<Socket>getField(dropped, "socket").close();
		waitFor("the drop", 10000, () -> loggedInUser() == null);

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		awaitLogin(user);
		// For the rest of the 18 s, which covers Smack's own reconnection, the receiver must stay
		// logged in as the same user; this is checked every 200 ms.
		while (System.currentTimeMillis() < reconnectionDelayOver) {
			assertTrue(loggedInUser(), loggedInAs(user));
			Thread.sleep(200);
		}
		// A message that still arrives shows the session that remains is live.
		assertMessageArrives(user);
		assertTrue(loggedInAs(user));
	}
}
