package com.brirelin.findthedoodle2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * The launcher activity. It starts the game object with the application's game services and, on
 * Android 13 and later, asks for the notification permission the inactivity reminders need.
 */
public class MainActivity extends AndroidApplication {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize(new GameScreen(((DoodleFind2AndroidApplication) getApplication()).getGameApplication(), null));
		if (Build.VERSION.SDK_INT >= 33
				&& checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1);
		}
	}
}
