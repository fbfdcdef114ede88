/*
 * Checks the desktop start and the splash screen. Once the game is up, common storage, the game
 * config, the screen assets and the raised tween waypoint limit must all be in place. The splash
 * must show the loading text and a spinning image and stay in a loading state about a second in.
 * Back during the splash must count as one exit, and the splash must give way to the main menu no
 * sooner than 1.3 s after the test began showing it.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameScreen;

import org.junit.Test;

import aurelienribon.tweenengine.Tween;
import settings.SplashStates.SplashState;
import testutil.GameHarness;

/** The desktop start: create() joins services, tweens and assets, then the splash gives way to the menu. */
public class SplashScreenTest {

	@Test
	public void startInitializesServicesTweensAndAssetsBeforeTheSplash() {
		GameScreen game = GameHarness.game();
		GameHarness.run(() -> {
			assertNotNull(GameAssets.commonStorage.getSto());
			assertNotNull(game.getServices().getGameConfig());
			assertTrue(GameAssets.getInstance().isScreenAssetsLoaded());
			// The waypoint limit was raised from the engine's 0.
			Tween.to(new Vector2(), 0, 1f).waypoint(1f).waypoint(2f).waypoint(3f).free();
		});
	}

	@Test
	public void splashSpinsWithLoadingTextThenOpensMenuAfterMinimumTime() {
		GameScreen game = GameHarness.game();
		GameHarness.run(() -> {
			game.getServices().setNotificationsAllowed(true);
			// The daily bonus is stamped as just taken and notifications are allowed, keeping the
			// menu's own overlays out of the final check.
			GameAssets.commonStorage.getSto().setLastDailyBonus(System.currentTimeMillis());
		});
		// Taken before the splash is shown, so the 1.3 s check measures from no later than its
		// appearance.
		long start = System.currentTimeMillis();
		SplashScreen splash = GameHarness.show(() -> new SplashScreen(game));
		GameHarness.run(() -> {
			assertEquals(game.getServices().getText("game_loading"), splash.loadingText.trim());
			assertNotNull(GameAssets.getInstance().getSplashAtlas().findRegion("loading"));
		});
		Image spinner = GameHarness.onGl(() -> {
			// The spinner is the first Image among the stage root's children.
			for (Actor a : splash.getStage().getRoot().getChildren())
				if (a instanceof Image)
					return (Image) a;
			return null;
		});
		assertNotNull(spinner);
		float angle = GameHarness.onGl(spinner::getRotation);
		GameHarness.sleep(300);
		assertNotEquals(angle, GameHarness.onGl(spinner::getRotation), 0.01f);
		// Assets are loaded already; the splash still waits for its 1.3 s.
		GameHarness.sleep(Math.max(0, 1000 - (System.currentTimeMillis() - start)));
		SplashState state = GameHarness.onGl(splash::getState);
		// About a second in, the splash must still be loading, in either of its two loading
		// states.
		assertTrue(state.toString(), state == SplashState.LOADING || state == SplashState.LOADING_ADD);
		assertEquals(1, GameHarness.countExits(() -> GameHarness.key(Keys.BACK)));
		GameHarness.waitFor(() -> GameHarness.top() instanceof MainMenuScreen, 10000);
		assertTrue(System.currentTimeMillis() - start >= 1300);
	}
}
