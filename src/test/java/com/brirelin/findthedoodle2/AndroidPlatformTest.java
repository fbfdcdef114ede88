/*
 * Runs the Android application under Robolectric with AndroidTestSupport's Gdx.app, whose
 * preferences are built afresh from the application's SharedPreferences on every call. The tests
 * save progress and start again to find it, and feed a consent config and a stub form to reach the
 * form's show step. They also share text through GameScreen and read the chooser that was started,
 * and switch the shadow connectivity service between connected wifi and no network.
 */
package com.brirelin.findthedoodle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brirelin.findthedoodle2.persistence.CommonSTO;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.consent.ConsentCallback;
import app.consent.ConsentDoneListener;
import app.consent.ConsentForm;

/**
 * On Android (preferences made anew on each getPreferences call, as libGDX's backend does) what
 * the game saves is found by a second start, the consent request's done reaches the form step, Tell friends opens
 * the share chooser and the online check asks the connectivity service.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformTest {

	private DoodleFind2AndroidApplication app;

	@Before
	public void setUp() {
		// Each test gets the application with its services initialised.
		app = AndroidTestSupport.started();
	}

	/** Starts the application again and returns its initialised services. */
	private DoodleFind2GameApplication restart() {
		// After onCreate the game application is fetched again and initialised, the way a fresh
		// start would do it.
		app.onCreate();
		app.getGameApplication().initialize();
		return app.getGameApplication();
	}

	@Test
	public void aSecondStartFindsWhatTheFirstSaved() {
		CommonSTO sto = GameAssets.commonStorage.getSto();
		sto.setCoins(123);
		sto.setStars(0, 2);
		// Progress is saved explicitly before the restart; the notifications flag, set after the
		// save, must persist by itself.
		app.getGameApplication().saveProgress();
		app.getGameApplication().setNotificationsAllowed(true);
		DoodleFind2GameApplication next = restart();
		assertEquals(123, GameAssets.commonStorage.getSto().getCoins());
		assertEquals(2, GameAssets.commonStorage.getSto().getStars(0));
		assertTrue(next.isNotificationsAllowed());
		assertFalse(next.isFirstSession());
	}

	@Test
	public void theConsentRequestsDoneReachesTheFormStep() {
		DoodleFind2GameApplication services = app.getGameApplication();
		// The current config becomes a JSON tree so that one flag, gameData.consentFeatureEnable,
		// can be switched on.
		JsonObject config = new Gson().toJsonTree(services.getGameConfig()).getAsJsonObject();
		config.getAsJsonObject("gameData").addProperty("consentFeatureEnable", true);
		GameAssets.gameConfigsStorage.getSto().setGameConfigJsonData(config.toString());
		// Saved first, so the onCreate that follows starts with the changed config.
		services.saveWrapper(GameAssets.gameConfigsStorage);
		app.onCreate();
		DoodleFind2GameApplication next = app.getGameApplication();
		boolean[] shown = new boolean[1];
		// The ad SDK's form as the SDK would answer: consent info updated, a form required.
		next.setPermissionRequestFactory(() -> new ConsentForm<Activity>() {
			// Every check answers yes and request reports done at once, so the flow runs straight
			// on to show.
			public boolean isReady() { return true; }
			public boolean shouldShow() { return true; }
			public boolean canRequest() { return true; }
			public void request(ConsentDoneListener listener) { listener.onConsentDone(); }
			public void show(ConsentCallback callback, Object context, boolean adFreeOption) { shown[0] = true; }
		});
		next.initialize();
		next.requestConsentIfNeeded();
		assertTrue(shown[0]);
	}

	@Test
	public void tellFriendsOpensTheShareChooser() {
		new GameScreen(app.getGameApplication(), null).shareText("Tell", "Play with me");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SEND intent that carries the message text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theOnlineCheckFollowsTheConnectivity() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(app.getGameApplication().isOnline());
		// With no active network the game reports itself offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(app.getGameApplication().isOnline());
	}
}
