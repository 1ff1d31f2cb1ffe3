/*
 * Replaces LocalActivityManager's start and lookup methods under Robolectric so an ActivityGroup
 * can host real child screens. startActivity keeps one ActivityController per id and remembers the
 * current id: it pauses the screen it leaves, rebuilds a screen when the class differs or the
 * clear-top flag is set, otherwise resumes the kept one, and returns the window the group embeds.
 * The other methods only read the map and the current id.
 */
package com.example.supermarket.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host glue: the platform's LocalActivityManager.startActivity fails under Robolectric on SDK 35.
 * This one builds a group's screen through Robolectric with the group as its parent, keeping one
 * screen per id; a new one where the class differs or FLAG_ACTIVITY_CLEAR_TOP is set.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {

	@RealObject
	private LocalActivityManager manager;
	/**
	 * Controllers by id; an entry lives until a later start under the same id replaces it.
	 */
	private final Map<String, ActivityController<? extends Activity>> screens = new HashMap<>();
	/**
	 * Null until the first start, so getCurrentActivity answers null before then.
	 */
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> screen = screens.get(id);
		ActivityController<? extends Activity> current = screens.get(currentId);
		// A screen started again under the current id isn't paused here; it is either left running
		// or torn down below.
		if (current != null && current != screen) {
			current.pause();
		}
		Class<? extends Activity> type = screenClass(intent);
		if (screen == null || screen.get().getClass() != type
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			if (screen != null) {
				// When the current screen is rebuilt, the earlier pause skipped it, so it is
				// paused here to keep the pause, stop, destroy order.
				if (screen == current) {
					screen.pause();
				}
				screen.stop().destroy();
			}
			screen = Robolectric.buildActivity(type, intent);
			// The manager's mParent is the hosting group; setting it as the parent lets the child
			// reach its group through getParent.
			Activity parent = ReflectionHelpers.getField(manager, "mParent");
			Shadow.<ShadowActivity>extract(screen.get()).setParent(parent);
			screen.create().start().postCreate(null).resume();
			screens.put(id, screen);
		} else if (screen != current) {
			// A kept screen that wasn't current was paused by an earlier switch and only needs
			// resuming.
			screen.resume();
		}
		currentId = id;
		return screen.get().getWindow();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> screenClass(Intent intent) {
		try {
			// Loads the intent's component class through the application's class loader; a name
			// that doesn't resolve becomes an IllegalArgumentException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName(), true,
					RuntimeEnvironment.getApplication().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> screen = screens.get(id);
		// An id that was never started answers null.
		return screen == null ? null : screen.get();
	}
}
