package application;

import android.app.Application;

/**
 * Base class of the Android application.
 */
public class BaseApplication extends Application {
}
