package com.somecompany.android.impl.update;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import receiver.InactivityListener;

/**
 * Watches the activities of the application. When the first activity starts (the app comes to the
 * foreground) the listener's onAppForeground is called.
 */
public class AInactivityHandler implements Application.ActivityLifecycleCallbacks {

	private final InactivityListener listener;
	private int started;

	private AInactivityHandler(InactivityListener listener) {
		this.listener = listener;
	}

	/** The listener must be the Application; the callbacks are registered on it. */
	public static void register(InactivityListener listener) {
		((Application) listener).registerActivityLifecycleCallbacks(new AInactivityHandler(listener));
	}

	@Override
	public void onActivityStarted(Activity activity) {
		started++;
		if (started == 1) {
			listener.onAppForeground(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		started--;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
