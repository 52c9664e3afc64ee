package com.cyleza;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting for Robolectric: its own TabHost shadow keeps the tab specs in a list and never starts a
 * tab's activity; this one leaves TabHost and its TabSpec real, so each tab runs its screen as on a device.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

	/** Leaves TabHost.TabSpec real. */
	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}
}
