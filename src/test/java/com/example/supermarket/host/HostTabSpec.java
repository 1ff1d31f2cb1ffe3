package com.example.supermarket.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host glue: TabHost.TabSpec runs its own code. */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
