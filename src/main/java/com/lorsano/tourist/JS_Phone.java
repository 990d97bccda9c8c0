/*
 * Lets page scripts start a phone call, under the name Phone, by firing an ACTION_CALL intent for
 * the number they pass in.
 */
package com.lorsano.tourist;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solvovel.app.framework.web.core.SdHybridAppPlugin;
import com.solvovel.app.framework.web.core.SdWebActivity;

public class JS_Phone extends SdHybridAppPlugin {
	public static final String JS_OBJECT_NAME = "Phone";// 与js中对应的变量名

	public JS_Phone(WebView appView, SdWebActivity activity) {
		super(appView, activity);
	}

	@Override
	public String getObjectName() {
		return JS_OBJECT_NAME;
	}

	/**
	 * JS入口
	 * 
	 * @param phoneNumber
	 */

	@JavascriptInterface
	public void call(String phoneNumber) {
		// ACTION_CALL dials immediately instead of opening the dialer, so the app needs the
		// call-phone permission.
		Intent telIntent = new Intent(Intent.ACTION_CALL, Uri
				.parse("tel:" + phoneNumber));
		activity.startActivity(telIntent);
	}
}
