/*
 * Holds process-wide state. At start it initialises VolleyUtil and tracks every activity from
 * creation to destruction through lifecycle callbacks. closeApp filters that live list by the
 * classes registered with addClass. The outside caller's callback sits in a single slot that any
 * screen can read or replace.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.vallanor.impay.volleynetwork.VolleyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live screens whose class was registered with addClass, so closeApp can finish them,
 * and the callback of an outside (SDK) caller that waits for a payment result.
 */
public class JfpalApplication extends Application {

	private List<Class<?>> classes = new ArrayList<Class<?>>();
	/**
	 * Every live activity, registered or not; filtering by class happens only in closeApp.
	 */
	private List<Activity> activities = new ArrayList<Activity>();
	private ValueCallback<String> callbackContext;

	@Override
	public void onCreate() {
		super.onCreate();
		VolleyUtil.init(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public void addClass(Class<?> c) {
		// Keeps each class only once, so repeated calls do not grow the list.
		if (!classes.contains(c)) {
			classes.add(c);
		}
	}

	/**
	 * Finishes every live screen of a registered class.
	 */
	public void closeApp() {
		// Loops over a copy, so removals made by onActivityDestroyed cannot change the list being
		// iterated.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (classes.contains(activity.getClass())) {
				activity.finish();
			}
		}
	}

	/**
	 * Receives the JSON result for an outside caller; null when the app was opened normally.
	 */
	public ValueCallback<String> getCallbackContext() {
		return callbackContext;
	}

	public void setCallbackContext(ValueCallback<String> callbackContext) {
		this.callbackContext = callbackContext;
	}
}
