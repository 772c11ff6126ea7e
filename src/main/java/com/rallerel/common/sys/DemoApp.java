/*
 * Process-wide state: a list of activities in registration order, and the image loader's global
 * setup. onCreate runs before any activity, so the loader is ready by the time the adapters call
 * ImageLoaderHelper.
 */
package com.rallerel.common.sys;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object. It keeps the live activities that register with it (BaseActivity does
 * from onCreate to onDestroy) so exit() can close them all, and it sets up the image loader the
 * adapters use.
 */
public class DemoApp extends Application {

	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(getApplicationContext()));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every registered activity. A copy is walked, because a finished activity removes
	 * itself in its onDestroy.
	 */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		// finish() only schedules destruction, so the list is emptied here rather than waiting for
		// each onDestroy to remove its own entry.
		activityList.clear();
	}
}
