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
		service = Robolectric.buildService(SdBaseService.class).create().startCommand(0, 1);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, SdBaseService.class), service.get().onBind(new Intent(app, SdBaseService.class)));
	}

	/** The user the push receiver is logged in as, or null. */
	private static String loggedInUser() {
		if (SmackPushMessageReceiver.receiver == null) {
			return null;
		}
		OpenfireClient client = ReflectionHelpers.getField(SmackPushMessageReceiver.receiver, "client");
		XMPPConnection connection = client == null ? null : ReflectionHelpers.<XMPPConnection>getField(client, "connection");
		return connection != null && connection.isAuthenticated() ? connection.getUser() : null;
	}

	private static String newUser() {
		return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	@Test
	public void serviceStartLogsInWithTheConfiguredUser() throws Exception {
		startService();
		waitFor("the login", 10000, () -> loggedInUser() != null);
		assertTrue(loggedInUser(), loggedInUser().startsWith("tourist@localhost"));
	}

	@Test
	public void pushRegisterCreatesTheAccountAndLogsIn() throws Exception {
		MainActivity activity = launch();
		startService();
		waitFor("the first login", 10000, () -> loggedInUser() != null);
		String user = newUser();

		assertTrue(((JS_PushSetting) page(activity).getJavascriptInterface("push")).pushRegister(user, "secret"));
		waitFor("the login as the new user", 10000, () -> String.valueOf(loggedInUser()).startsWith(user + "@localhost"));
	}

	@Test
	public void pushRegisterOfAnAccountThatExistsFailsAndBindsNothing() throws Exception {
		MainActivity activity = launch();
		startService();
		waitFor("the first login", 10000, () -> loggedInUser() != null);

		assertFalse(((JS_PushSetting) page(activity).getJavascriptInterface("push")).pushRegister("tourist", "other"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	/** The app logged in through the page as a user made for the test. */
	private String loginThroughThePage() throws Exception {
		MainActivity activity = launch();
		startService();
		waitFor("the first login", 10000, () -> loggedInUser() != null);
		String user = newUser();
		XMPPConnection maker = peer();
		maker.getAccountManager().createAccount(user, "secret");
		maker.disconnect();

		assertTrue(((JS_PushSetting) page(activity).getJavascriptInterface("push")).pushLogin(user, "secret"));
		waitFor("the login", 10000, () -> String.valueOf(loggedInUser()).startsWith(user + "@localhost"));
		return user;
	}

	@Test
	public void pushLoginLogsInAsAnExistingAccount() throws Exception {
		loginThroughThePage();
	}

	/** Another XMPP client: tourist on a resource of its own. */
	private static XMPPConnection peer() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 15222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection peer = new XMPPConnection(config);
		peer.connect();
		return peer;
	}

	private static void send(XMPPConnection peer, String user, String title, String content) {
		Message message = new Message(user + "@localhost", Message.Type.chat);
		message.setBody("[code]1[/code][title]" + title + "[/title][content]" + content + "[/content]");
		peer.sendPacket(message);
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(1);
	}

	private static Notification awaitNotification(String title) throws Exception {
		waitFor(title, 10000, () -> notification() != null && title.equals(String.valueOf(shadowOf(notification()).getContentTitle())));
		return notification();
	}

	@Test
	public void messagesBecomeNotificationsAsTheSwitchesSay() throws Exception {
		String user = loginThroughThePage();
		XMPPConnection peer = peer();
		peer.login("tourist", "tourist", "peer");
		try {
			send(peer, user, "T", "C");
			Notification notification = awaitNotification("T");
			assertEquals("C", shadowOf(notification).getContentText().toString());
			assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
			Intent open = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

			JS_PushSetting.closeNotificationSound();
			send(peer, user, "quiet", "C");
			assertEquals(0, awaitNotification("quiet").defaults & Notification.DEFAULT_SOUND);

			JS_PushSetting.closeNotification();
			((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			send(peer, user, "hidden", "C");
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
		String user = loginThroughThePage();
		SmackPushMessageReceiver.receiver.stop();
		assertNull(loggedInUser());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the login again", 10000, () -> String.valueOf(loggedInUser()).startsWith(user + "@localhost"));
	}
}
