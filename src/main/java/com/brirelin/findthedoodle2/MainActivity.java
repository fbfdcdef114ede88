package com.brirelin.findthedoodle2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * The launcher activity. It starts the game object with the application's game services, over the reward
 * server and with this activity as the consent form's host, and, on Android 13 and later, asks for the
 * notification permission the inactivity reminders need.
 */
public class MainActivity extends AndroidApplication {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoodleFind2GameApplication services = ((DoodleFind2AndroidApplication) getApplication()).getGameApplication();
		// The consent form is shown over this activity.
		services.setHostContext(() -> this);
		GameScreen game = new GameScreen(services, null);
		// Promo-app rewards go to the reward server.
		game.setRewardManager(services.createRewardManager());
		initialize(game);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1);
		}
	}
}
