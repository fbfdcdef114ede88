package com.brirelin.findthedoodle2;

import android.content.Context;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;

import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;

/** Shared helpers for the Robolectric tests: the application and a Gdx.app with real preferences. */
final class AndroidTestSupport {

	private AndroidTestSupport() {
	}

	static DoodleFind2AndroidApplication app() {
		return (DoodleFind2AndroidApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * The application with its services initialised over a Gdx.app whose preferences are the application's
	 * SharedPreferences, made anew on each getPreferences call as libGDX's Android backend does.
	 */
	static DoodleFind2AndroidApplication started() {
		DoodleFind2AndroidApplication context = app();
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getPreferences":
						return new AndroidPreferences(context.getSharedPreferences((String) args[0], Context.MODE_PRIVATE));
					case "getType":
						return Application.ApplicationType.Android;
					case "postRunnable":
						((Runnable) args[0]).run();
						return null;
					default:
						return null;
					}
				});
		context.getGameApplication().initialize();
		return context;
	}
}
