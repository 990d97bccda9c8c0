/*
 * Base for page-callable objects. Each one keeps its WebView and activity, adds itself to the
 * activity's plugin list when constructed so the activity can call onDestroy later, and uses
 * loadUrlOnUiThread to reach the page. Subclasses supply the name the page uses.
 */
package com.solvovel.app.framework.web.core;

import android.content.Context;
import android.webkit.WebView;

/**
 * 注册到WebView中供页面调用的JS对象的基类
 */
public abstract class SdHybridAppPlugin {
	protected WebView webView;
	protected SdWebActivity activity;
	protected Context context;

	public SdHybridAppPlugin(WebView webView, SdWebActivity activity) {
		this.webView = webView;
		this.activity = activity;
		// The activity also serves as the Context.
		this.context = activity;
		// This registration is what lets SdWebActivity.onDestroy reach the plugin.
		activity.plugins.add(this);
	}

	/**
	 * 在UI线程中让页面加载url：JS对象的方法及其回调在后台线程中执行，WebView只能在UI线程中调用
	 */
	protected void loadUrlOnUiThread(final String url) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	/**
	 * 所在Activity销毁时调用，释放插件占用的资源
	 */
	public void onDestroy() {
	}

	/**
	 * @return 页面中使用的对象名
	 */
	public abstract String getObjectName();
}
