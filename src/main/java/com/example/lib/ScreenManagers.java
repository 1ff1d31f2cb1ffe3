/*
 * A lazily created singleton keeps a stack of activities. Pages register themselves through
 * `addActivity`, and `exit` pops and finishes them, most recently added first.
 */
package com.example.lib;

import android.app.Activity;

import java.util.Stack;

/**
 * 记录一组页面（如注册、找回密码的各步），完成后一起关闭
 */
public class ScreenManagers {

	private static ScreenManagers instance;
	/**
	 * The stack holds strong references until `exit` empties it.
	 */
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized ScreenManagers getScreenManager() {
		if (instance == null) {
			instance = new ScreenManagers();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 关闭记录的所有页面 */
	public void exit() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// Activities that are already finishing are popped without a second `finish` call.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
