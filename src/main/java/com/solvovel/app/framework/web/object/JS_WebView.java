/*
 * Exposes a single back action to the page, stepping the hosting WebView one entry back in its
 * history under the object name "webview".
 */
package com.solvovel.app.framework.web.object;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solvovel.app.framework.web.core.SdHybridAppPlugin;
import com.solvovel.app.framework.web.core.SdWebActivity;

/*
 * 类描述：Web功能，用于WebView后退
 */
public class JS_WebView extends SdHybridAppPlugin implements Cloneable {

	public static final String JS_OBJECT_NAME = "webview";

	public JS_WebView(WebView webview, SdWebActivity activity) {
		super(webview, activity);
	}
	
	@JavascriptInterface
	public void back(){
		webView.goBack();
	}

	@Override
	public String getObjectName() {
		return JS_OBJECT_NAME;
	}
}
