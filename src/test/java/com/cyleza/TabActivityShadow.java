package com.cyleza;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host setting for Robolectric: its own TabActivity shadow hands out a detached TabHost; this one lets
 * TabActivity find the TabHost of the layout, as on a device (robolectric.properties registers it).
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
	/**
	 * The TabActivity this shadow belongs to.
	 */
	@RealObject
	private TabActivity realActivity;

	@Implementation
	protected TabHost getTabHost() {
		// @Direct calls TabActivity's own method rather than this shadow, so the call does not
		// come back here.
		return reflector(TabActivityReflector.class, realActivity).getTabHost();
	}

	/**
	 * Same as getTabHost: the widget of the layout's TabHost, not a detached one.
	 */
	@Implementation
	protected TabWidget getTabWidget() {
		return reflector(TabActivityReflector.class, realActivity).getTabWidget();
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}
}
