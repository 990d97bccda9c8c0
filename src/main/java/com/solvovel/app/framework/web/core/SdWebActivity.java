/*
 * Hosts a hybrid page. onCreate builds a JavaScript-enabled WebView, registers the four framework
 * objects under their object names, lets the subclass add its own through configure, and then
 * loads the URL from setHomeUrl. Every plugin constructed with this activity lands in plugins, and
 * onDestroy calls each plugin's onDestroy before the activity's own teardown.
 */
package com.solvovel.app.framework.web.core;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import com.solvovel.app.framework.base.activity.SdBaseActivity;
import com.solvovel.app.framework.web.object.JS_Poster;
import com.solvovel.app.framework.web.object.JS_PushSetting;
import com.solvovel.app.framework.web.object.JS_Recorder;
import com.solvovel.app.framework.web.object.JS_WebView;

/**
 * 承载混合应用页面的Activity
 */
public abstract class SdWebActivity extends SdBaseActivity {

	public WebView webView;

	/** 本Activity中创建的JS对象，Activity销毁时一并释放 */
	final List<SdHybridAppPlugin> plugins = new ArrayList<SdHybridAppPlugin>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		// Without JavaScript, the page could not call the registered objects.
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接在本WebView中打开
		webView.setWebViewClient(new WebViewClient());
		// This local array shadows the plugins field, and each constructor also adds its object to
		// that field.
		SdHybridAppPlugin[] plugins = { new JS_WebView(webView, this), new JS_Poster(webView, this),
				new JS_PushSetting(webView, this), new JS_Recorder(webView, this) };
		for (SdHybridAppPlugin plugin : plugins) {
			webView.addJavascriptInterface(plugin, plugin.getObjectName());
		}
		// configure runs before loadUrl, so any objects it adds exist when the home page loads.
		configure(webView);
		webView.loadUrl(setHomeUrl());
	}

	@Override
	protected void onDestroy() {
		for (SdHybridAppPlugin plugin : plugins) {
			plugin.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * @return 首页地址
	 */
	protected abstract String setHomeUrl();

	/**
	 * 注册应用自己的JS对象
	 */
	protected abstract void configure(WebView webView);
}
