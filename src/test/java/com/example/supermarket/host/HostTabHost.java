package com.example.supermarket.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host glue: TabHost runs its own code, so a tab's content is started. */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
