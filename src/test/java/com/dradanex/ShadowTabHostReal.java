package com.dradanex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's own TabHost shadow, which keeps tabs in a list of its own and never fills
 * the TabWidget, so that the real TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class ShadowTabHostReal extends ShadowViewGroup {

    /**
     * An empty shadow so the real TabSpec runs alongside the real TabHost.
     */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowTabSpecReal {
    }
}
