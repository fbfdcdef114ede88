package com.brirelin.findthedoodle2;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import com.badlogic.gdx.Gdx;

import java.util.Collections;
import java.util.Set;

import app.events.AppInfo;
import app.localization.GdxTextLoader;
import app.localization.Localizer;
import app.registry.Registry;
import consent.ConsentPermissionRequest;
import environment.EnvironmentManager;
import prefs.PreferencesFactory;
import settings.SplashStates.Resolution;
import texts.TextFallback;

/**
 * Starts the game on the desktop: builds the services as the Android application does, with the
 * parts that need an Android Context left out, and runs the game object in an LWJGL3 window.
 * The servers are the loopback stand-in (stubs/server/StubServer) when it runs; consent goes through the
 * consent stand-in. The window is 9:16; FHD is forced so the 1080x1920 layouts and art are used at any window size.
 */
public class DesktopLauncher {
	public static final int WINDOW_WIDTH = 810;
	public static final int WINDOW_HEIGHT = 1440;

	public static void main(String[] args) {
		new Lwjgl3Application(createGame(WINDOW_WIDTH), createConfig());
	}

	public static Lwjgl3ApplicationConfiguration createConfig() {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Find the Doodle 2");
		config.setWindowedMode(WINDOW_WIDTH, WINDOW_HEIGHT);
		config.setResizable(false);
		config.useVsync(true);
		config.setForegroundFPS(60);
		return config;
	}

	/** The game object over desktop services, forced to FHD for a window of that width. */
	public static GameScreen createGame(int windowWidth) {
		DoodleFind2GameApplication services = createServices();
		GameScreen game = new GameScreen(services, null);
		// Promo-app rewards go to the reward server (stubs/server/StubServer when it runs).
		game.setRewardManager(services.createRewardManager());
		game.forceResolution(Resolution.FHD_1920x1080, (float) Resolution.FHD_1920x1080.getWidth(false) / windowWidth);
		return game;
	}

	public static DoodleFind2GameApplication createServices() {
		AndroidSettings settings = new AndroidSettings();
		DoodleFind2GameApplication app = new DoodleFind2GameApplication(settings, new DesktopAppInfo(), null,
				EnvironmentManager.getInstance(), new Registry(), PreferencesFactory.open("settings_prefs.xml"),
				() -> new ConsentPermissionRequest(null, task -> Gdx.app.postRunnable(task)), null);
		app.setStringProvider(new Localizer<>(app, app, new GdxTextLoader(), new TextFallback(app), "!missed_text!",
				settings.getTextOptions()));
		return app;
	}

	/** The package facts Android reads from the installed app. */
	static class DesktopAppInfo implements AppInfo {
		@Override
		public Set<String> getKnownKeys() {
			return Collections.emptySet();
		}

		@Override
		public String getPackageId() {
			return "com.brirelin.findthedoodle2";
		}

		@Override
		public String getLocalized(String key) {
			return null;
		}
	}
}
