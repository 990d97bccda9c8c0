/*
 * Exposes a page object named "link". The base constructor adds it to the activity's plugin list,
 * and it adds no methods of its own.
 */
package com.lorsano.tourist;

import android.webkit.WebView;

import com.solvovel.app.framework.web.core.SdHybridAppPlugin;
import com.solvovel.app.framework.web.core.SdWebActivity;

public class JS_Link extends SdHybridAppPlugin {
	public static final String JS_OBJECT_NAME = "link";

	public JS_Link(WebView appView, SdWebActivity activity) {
		super(appView, activity);
	}

	@Override
	public String getObjectName() {
		return JS_OBJECT_NAME;
	}
}
