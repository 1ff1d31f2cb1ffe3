package com.example.supermarket.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host glue: TabActivity runs its own code (Robolectric's default shadow fakes its TabHost). */
@Implements(TabActivity.class)
public class HostTabActivity extends ShadowActivity {
}
