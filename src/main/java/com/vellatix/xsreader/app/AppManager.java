/*
 * Keeps a process-wide stack of live activities. BaseActivity adds each screen when it is created
 * and removes it when it is destroyed, and App_Exit finishes every registered screen at once.
 */
package com.vellatix.xsreader.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the open screens so the app can finish them all at once.
 */
public class AppManager {

	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 退出程序：结束所有界面
	 */
	public void App_Exit() {
		// The loop runs over a copy, so removeActivity calls made while screens finish cannot
		// change the list being iterated.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
