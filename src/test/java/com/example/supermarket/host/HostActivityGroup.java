package com.example.supermarket.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host glue: ActivityGroup runs its own code, its LocalActivityManager included. */
@Implements(ActivityGroup.class)
public class HostActivityGroup extends ShadowActivity {
}
