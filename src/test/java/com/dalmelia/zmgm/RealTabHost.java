package com.dalmelia.zmgm;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run under the host. Robolectric's default shadow adds each tab
 * indicator to the TabHost itself instead of its TabWidget, which draws the hidden indicators of
 * MainActivity's FragmentTabHost over the content.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The framework's own TabSpec, which the real TabHost reads. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
