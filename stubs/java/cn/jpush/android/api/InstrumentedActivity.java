package cn.jpush.android.api;

import android.app.Activity;

/**
 * Stand-in for the JPush push service's base activity (the push SDK is not to be had here).
 * It adds nothing to Activity.
 */
public class InstrumentedActivity extends Activity {
}
