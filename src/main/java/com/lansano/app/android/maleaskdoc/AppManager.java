/*
 * Keeps a process-wide record of open activities so screens can be closed one at a time, by class,
 * or all at once before the process ends. Activities must first be registered through addActivity,
 * because the finish methods act only on what the shared static stack holds.
 */
package com.lansano.app.android.maleaskdoc;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/** 单一实例 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加Activity到堆栈 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 结束指定的Activity */
	public void finishActivity(Activity activity) {
		// remove returns false for an activity that was never added or was already removed, so
		// finish is called at most once per registration.
		if (activity != null && activityStack.remove(activity)) {
			activity.finish();
		}
	}

	/** 结束指定类名的Activity */
	public void finishActivity(Class<?> cls) {
		// Loops over a copy because finishActivity removes entries from the stack while the loop
		// runs.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/** 退出应用程序：结束所有Activity并结束进程 */
	public void AppExit(Context context) {
		// The same copy is used here; once every tracked activity is finished, the process is
		// killed at once.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
