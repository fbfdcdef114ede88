package application;

import android.app.Application;
import android.content.Context;

/**
 * Base class of the Android application. It keeps the application context for code that has no
 * other way to reach it.
 */
public class BaseApplication extends Application {

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	/** The application context, or null before onCreate. */
	public static Context getAppContext() {
		return appContext;
	}
}
