/*
 * A RelativeLayout that adds no behavior of its own; each constructor passes straight to the
 * superclass, so it can be inflated from XML or built in code.
 */
package com.solvovel.app.framework.plugin.version.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AppUpgradeView extends RelativeLayout {
	
	public AppUpgradeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AppUpgradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public AppUpgradeView(Context context) {
		super(context);
	}
}
