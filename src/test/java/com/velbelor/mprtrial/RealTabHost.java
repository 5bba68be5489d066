package com.velbelor.mprtrial;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabHost and TabHost.TabSpec keep the tabs to themselves: no tab
 * indicator reaches the TabWidget, so the screens' quick menu (three tabs, long presses on
 * getTabWidget().getChildAt(i)) cannot be built. These two shadows take their place and leave
 * the framework's TabHost to run as it is:
 * {@code @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})}.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
	@Implements(TabHost.TabSpec.class)
	public static class Spec
	{
	}
}
