/*
 * Checks the page's qq and sina objects. Answers are set in advance on Tencent, SsoHandler and
 * WeiboService, the object is invoked, and the javascript: URL last loaded into the WebView shows
 * what the page was told. Login hands the openid, token and expiry to MainActivity.mTencent. The
 * sina object's onClick logs in, or revokes when already logged in, and user names are escaped for
 * the JavaScript string. The answers and the Tencent session are static, so each test clears them.
 */
package com.lorsano.tourist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.lorsano.tourist.loginlogout.QQ;
import com.lorsano.tourist.loginlogout.SinaLoginLogout;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.WeiboService;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {
	private static final String HOME = "file:///android_asset/www/index.html";

	@After
	public void forgetAnswers() {
		// mTencent is static on MainActivity, so its session would otherwise carry into the next
		// test.
		MainActivity.mTencent.logout(null);
		Tencent.answerLogin(null);
		SsoHandler.answerAuthorize(null);
		WeiboService.answer("users/show?uid=1234", null);
		WeiboService.answer("oauth2/revokeoauth2", null);
	}

	private static QQ qq(MainActivity activity) {
		return (QQ) page(activity).getJavascriptInterface("qq");
	}

	private static SinaLoginLogout sina(MainActivity activity) {
		return (SinaLoginLogout) page(activity).getJavascriptInterface("sina");
	}

	private static JSONObject qqAnswer(String openId) throws Exception {
		// For OPENID1 the answer holds openid OPENID1, access_token token-OPENID1 and expires_in
		// as the string "7776000".
		return new JSONObject().put("openid", openId).put("access_token", "token-" + openId).put("expires_in", "7776000");
	}

	private static Bundle weiboAnswer() {
		Bundle values = new Bundle();
		values.putString("uid", "1234");
		values.putString("access_token", "weibo-token");
		values.putString("expires_in", "3600");
		return values;
	}

	@Test
	public void qqLoginHandsTheSessionToTencentAndThePage() throws Exception {
		MainActivity activity = launch();
		Tencent.answerLogin(qqAnswer("OPENID1"));
		qq(activity).qqLogin();

		// The page is told the qq openid and a null name.
		assertEquals("javascript:afterLogin('qq','OPENID1',null)", page(activity).getLastLoadedUrl());
		assertTrue(MainActivity.mTencent.isSessionValid());

		Tencent.answerLogin(qqAnswer("OPENID2"));
		qq(activity).qqLogin();
		// A second login while the session is valid leaves the page where the first login put it.
		assertEquals("javascript:afterLogin('qq','OPENID1',null)", page(activity).getLastLoadedUrl());
	}

	@Test
	public void qqLoginCancelledByTheUserReachesNothing() {
		MainActivity activity = launch();
		// No answer was set, and the login ends with the page still on HOME and no session.
		qq(activity).qqLogin();

		assertEquals(HOME, page(activity).getLastLoadedUrl());
		assertFalse(MainActivity.mTencent.isSessionValid());
	}

	@Test
	public void qqLogoutEndsTheSessionAndAlwaysTellsThePage() throws Exception {
		MainActivity activity = launch();
		Tencent.answerLogin(qqAnswer("OPENID1"));
		qq(activity).qqLogin();

		qq(activity).qqLogout();
		assertFalse(MainActivity.mTencent.isSessionValid());
		assertEquals("javascript:afterLogout()", page(activity).getLastLoadedUrl());

		activity.webView.loadUrl(HOME);
		// Logging out with no session still calls afterLogout; HOME is loaded first so the check
		// cannot pass on the earlier URL.
		qq(activity).qqLogout();
		assertEquals("javascript:afterLogout()", page(activity).getLastLoadedUrl());
	}

	@Test
	public void weiboLoginGivesThePageTheUsersIdAndEscapedName() {
		MainActivity activity = launch();
		SsoHandler.answerAuthorize(weiboAnswer());
		WeiboService.answer("users/show?uid=1234", "{\"id\":1234,\"screen_name\":\"O'Neil \\\\ Li\"}");
		sina(activity).onClick();

		// The name O'Neil \ Li arrives as JSON; in the page call the quote becomes \' and the
		// backslash becomes \\, giving 'O\'Neil \\ Li'.
		assertEquals("javascript:afterLogin('sina','1234','O\\'Neil \\\\ Li')", page(activity).getLastLoadedUrl());
	}

	@Test
	public void weiboAnswerThatIsNoUserGivesNullsAndAnEmptyOneNothing() {
		MainActivity activity = launch();
		SsoHandler.answerAuthorize(weiboAnswer());
		WeiboService.answer("users/show?uid=1234", "");
		sina(activity).onClick();
		// An empty body loads nothing, so the home page is still the last URL.
		assertEquals(HOME, page(activity).getLastLoadedUrl());

		activity = launch();
		SsoHandler.answerAuthorize(weiboAnswer());
		WeiboService.answer("users/show?uid=1234", "{\"error\":\"User does not exists!\",\"error_code\":20003}");
		sina(activity).onClick();
		// A second launch gives a fresh activity; an error body in place of a user sends
		// afterLogin with three nulls.
		assertEquals("javascript:afterLogin(null,null,null)", page(activity).getLastLoadedUrl());
	}

	@Test
	public void weiboLogoutClearsTheTokenOnlyOnSuccessOrAnExpiredToken() {
		MainActivity activity = launch();
		SsoHandler.answerAuthorize(weiboAnswer());
		WeiboService.answer("users/show?uid=1234", "{\"id\":1234,\"screen_name\":\"Li\"}");
		sina(activity).onClick();

		WeiboService.answer("oauth2/revokeoauth2", "{\"result\":\"false\"}");
		// A false revoke result keeps the session, so the page's last call is still the login.
		sina(activity).onClick();
		assertEquals("javascript:afterLogin('sina','1234','Li')", page(activity).getLastLoadedUrl());

		WeiboService.answer("oauth2/revokeoauth2", "{\"result\":\"true\"}");
		sina(activity).onClick();
		assertEquals("javascript:afterLogout()", page(activity).getLastLoadedUrl());

		SsoHandler.answerAuthorize(weiboAnswer());
		sina(activity).onClick();
		assertEquals("javascript:afterLogin('sina','1234','Li')", page(activity).getLastLoadedUrl());

		// An expired_token error also counts as logged out.
		WeiboService.answer("oauth2/revokeoauth2", "{\"error\":\"expired_token\",\"error_code\":21317}");
		sina(activity).onClick();
		assertEquals("javascript:afterLogout()", page(activity).getLastLoadedUrl());
	}
}
