/*
 * Drives MainMenuScreen inside the running game from GameHarness by tapping stage actors by name,
 * then reads back labels, storage, toasts, opened URIs and the screen stack. setUp gives every
 * test the same start: dialogs closed, notifications allowed, the online check passing, and the
 * daily bonus marked as just claimed so no bonus overlay covers the menu. It then waits for any
 * toasts still showing to clear. Each test builds a fresh menu through showMenu, which also stores
 * it in the menu field that tap and coinsLabel read, so showMenu must run before either of them.
 * Actor work goes through GameHarness.run or onGl so it executes on the GL thread.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.brirelin.findthedoodle2.DoodleFind2GameApplication;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameScreen;
import com.brirelin.findthedoodle2.persistence.CommonSTO;
import com.brirelin.findthedoodle2.persistence.GameData;
import com.google.gson.Gson;
import com.somecompany.common.storage.PromoMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import settings.SplashStates.WelcomeDialogType;
import testutil.GameHarness;

/** The main menu of the running game: each control tapped as a player would. */
public class MainMenuScreenTest {
	private GameScreen game;
	private DoodleFind2GameApplication services;
	/**
	 * The last menu built by showMenu. tap and coinsLabel look actors up on its stage, so they
	 * only ever see the most recent menu.
	 */
	private MainMenuScreen menu;

	@Before
	public void setUp() {
		game = GameHarness.game();
		services = game.getServices();
		GameHarness.closeDialogs();
		GameHarness.run(() -> {
			services.setNotificationsAllowed(true);
			services.setOnlineCheck(() -> true);
			// Marking the bonus as just claimed keeps the menu from opening a DailyBonusOverlay on
			// resume. resumeShowsDailyBonusWhenDueAndWelcomeWhenAsked undoes this on purpose.
			sto().setLastDailyBonus(System.currentTimeMillis());
		});
		// Toasts left over from a previous test would break the checks that the toast list is
		// empty or holds exactly one message, so setup polls for up to 3000 ms until none remain.
		GameHarness.waitFor(() -> LevelScreenTest.toastsNow().isEmpty(), 3000);
	}

	private static CommonSTO sto() {
		return GameAssets.commonStorage.getSto();
	}

	private MainMenuScreen showMenu() {
		return menu = GameHarness.show(() -> new MainMenuScreen(game));
	}

	private void tap(String name) {
		// findActor searches the whole stage tree by actor name, and the lookup runs on the GL
		// thread before the tap is sent.
		GameHarness.tap(GameHarness.onGl(() -> menu.getStage().getRoot().findActor(name)));
	}

	private Label coinsLabel() {
		return menu.getStage().getRoot().findActor("coins_txt");
	}

	@Test
	public void coinReadoutShowsStoredCoins() {
		GameHarness.run(() -> sto().setCoins(321));
		showMenu();
		// The label shows the bare stored count, so storing 321 yields exactly the text 321.
		assertEquals("321", GameHarness.onGl(() -> coinsLabel().getText().toString()));
	}

	@Test
	public void playHelpSettingsAndMoreAppsOpenTheirScreens() {
		String[] buttons = { "bttn_mm_play", "bttn_mm_help", "bttn_mm_settings", "bttn_mm_more_apps" };
		Class<?>[] screens = { MapScreen.class, HelpOverlay.class, SettingsScreen.class, MoreAppsScreen.class };
		// The two arrays are parallel: button i must open screen i, so both keep the same order.
		// The menu is rebuilt on each pass because the previous tap left another screen on top.
		for (int i = 0; i < buttons.length; i++) {
			showMenu();
			tap(buttons[i]);
			Class<?> expected = screens[i];
			GameHarness.waitFor(() -> expected.isInstance(GameHarness.top()), 5000);
		}
	}

	@Test
	public void shareHandsTextWithAppLinkToTheShareStandIn() {
		showMenu();
		List<String> log = new ArrayList<>();
		// The current logger is saved so the finally block can put it back even if the tap throws.
		// Without that, later logging would keep landing in this test's list.
		ApplicationLogger real = GameHarness.onGl(() -> Gdx.app.getApplicationLogger());
		GameHarness.run(() -> Gdx.app.setApplicationLogger(new Lwjgl3ApplicationLogger() {
			@Override
			public void log(String tag, String message) {
				log.add(message);
			}
		}));
		try {
			tap("bttn_mm_share");
		} finally {
			GameHarness.run(() -> Gdx.app.setApplicationLogger(real));
		}
		// The expected line is share:, the tell text, a pipe, the share-game text, a newline and
		// the app link. endsWith allows for whatever the logger writes before the message.
		String expected = "share: " + game.getText("tell") + " | " + game.getText("gs_share_play_game") + "\n"
				+ services.getLinks().getAppLink();
		assertTrue(log.toString(), log.stream().anyMatch(line -> line.endsWith(expected)));
	}

	@Test
	public void freeCoinsYesGrantsSavesShowsAndToasts() {
		GameHarness.run(() -> sto().setCoins(100));
		showMenu();
		// The reward is read from game data rather than written as a literal. For example, with a
		// reward of 40 the label, storage and saved copy should all read 140.
		int reward = game.getGameData().getCoinsPerRewardedVideo();
		tap("bttn_mm_free_coins");
		assertTrue(GameHarness.onGl(() -> game.getConfirmDialogs().isShowing()));
		tapDialog(services.getText("yes"));
		// The label changes only after the dialog closes, so the test polls it for up to 3000 ms
		// before checking storage and the saved data.
		GameHarness.waitFor(() -> coinsLabel().getText().toString().equals("" + (100 + reward)), 3000);
		assertEquals(100 + reward, (int) GameHarness.onGl(() -> sto().getCoins()));
		assertEquals(100 + reward, SettingsScreenTest.saved(game).getCoins());
		assertTrue(LevelScreenTest.toasts().contains(services.format("gs_watch_rw_result_notification", reward)));
	}

	@Test
	public void freeCoinsNoOnlyClosesAndOfflineToastsNoInternet() {
		GameHarness.run(() -> sto().setCoins(100));
		showMenu();
		tap("bttn_mm_free_coins");
		tapDialog(services.getText("no"));
		assertFalse(GameHarness.onGl(() -> game.getConfirmDialogs().isShowing()));
		assertEquals(100, (int) GameHarness.onGl(() -> sto().getCoins()));
		assertTrue(LevelScreenTest.toasts().isEmpty());

		// Second half: with the online check returning false, accepting the offer leaves the coins
		// at 100, and the only toast is the no-internet text.
		GameHarness.run(() -> services.setOnlineCheck(() -> false));
		tap("bttn_mm_free_coins");
		tapDialog(services.getText("yes"));
		assertEquals(100, (int) GameHarness.onGl(() -> sto().getCoins()));
		assertEquals(Collections.singletonList(services.getText("no_internet_connection")), LevelScreenTest.toasts());
	}

	@Test
	public void privacyPolicyOpensItsUrl() {
		showMenu();
		// Opening none first overwrites the last opened URI, so a URI left by an earlier action
		// cannot satisfy the assertion below.
		GameHarness.run(() -> services.getLinks().openUrl("none"));
		tap("bttn_mm_pp");
		// The null check comes first so that a missing privacy URL cannot pass by matching a null
		// last-opened value.
		assertNotNull(services.getPrivacyUrl2());
		assertEquals(services.getPrivacyUrl2(), GameHarness.lastOpenedUri());
	}

	@Test
	public void rateUsAsksThenRateOpensStorePageAndLaterCloses() {
		showMenu();
		tap("bttn_mm_rate");
		tapDialog(services.getText("later"));
		assertFalse(GameHarness.onGl(() -> game.getConfirmDialogs().isShowing()));

		GameHarness.run(() -> services.getLinks().openUrl("none"));
		tap("bttn_mm_rate");
		tapDialog(services.getText("rate"));
		assertEquals(services.getLinks().getAppLink(), GameHarness.lastOpenedUri());
	}

	@Test
	public void promoMessageFromGameDataShowsAndOpensItsLink() throws Exception {
		// The message is parsed with Gson into the same shape GameData holds: an id, a text per
		// language code and a link.
		PromoMessage promo = new Gson().fromJson(
				"{\"id\":\"p1\",\"text\":{\"en\":\"Try our puzzle\",\"ru\":\"Попробуйте\"},\"link\":\"https://example.org/p\"}",
				PromoMessage.class);
		GameData data = game.getGameData();
		// promoMessages is replaced through reflection with a one-item list. The finally block
		// restores the previous value because GameData is still used by later tests.
		Field field = GameData.class.getDeclaredField("promoMessages");
		field.setAccessible(true);
		Object old = field.get(data);
		field.set(data, Collections.singletonList(promo));
		try {
			showMenu();
			Label label = GameHarness.onGl(() -> menu.getStage().getRoot().findActor("mm_message_txt"));
			assertTrue(GameHarness.onGl(label::isVisible));
			// The expected text is resolved through the translator for the current language, so
			// the check holds whatever language the game is running in.
			assertEquals(services.getTranslator().resolve(services.getTranslator().getCurrentLanguage(), promo.getText()),
					GameHarness.onGl(() -> label.getText().toString()));
			GameHarness.tap(label);
			assertEquals("https://example.org/p", GameHarness.lastOpenedUri());
		} finally {
			field.set(data, old);
		}
		// With the old list restored, a newly built menu is expected to hide the message label.
		showMenu();
		assertFalse(GameHarness.onGl(() -> menu.getStage().getRoot().findActor("mm_message_txt").isVisible()));
	}

	@Test
	public void backOrEscapeAsksToExitNoStaysYesExits() {
		// Both ESCAPE and BACK must open the exit confirm dialog. Choosing No closes it and leaves
		// this same menu on top.
		for (int key : new int[] { Keys.ESCAPE, Keys.BACK }) {
			showMenu();
			GameHarness.key(key);
			assertTrue(GameHarness.onGl(() -> game.getConfirmDialogs().isShowing()));
			assertNotNull(GameHarness.dialogButton(menu.translate("yes")));
			tapDialog(menu.translate("no"));
			assertFalse(GameHarness.onGl(() -> game.getConfirmDialogs().isShowing()));
			assertSame(menu, GameHarness.topOnGl());
		}
		// menu still refers to the last menu built in the loop, which is on top at this point.
		GameHarness.key(Keys.ESCAPE);
		// Exactly one exit is expected from tapping Yes.
		assertEquals(1, GameHarness.countExits(() -> tapDialog(menu.translate("yes"))));
	}

	@Test
	public void resumeShowsDailyBonusWhenDueAndWelcomeWhenAsked() throws Exception {
		GameHarness.run(() -> {
			// This ensures at least one completed game before zeroing the last bonus time; that is
			// the state in which the menu is expected to open the DailyBonusOverlay.
			if (sto().getGamesCompleted() == 0)
				sto().incGamesCompleted(true);
			sto().setLastDailyBonus(0);
		});
		showMenu();
		assertTrue(GameHarness.topOnGl() instanceof DailyBonusOverlay);

		GameHarness.run(() -> sto().setLastDailyBonus(System.currentTimeMillis()));
		showMenu();
		assertSame(menu, GameHarness.topOnGl());

		// With the bonus no longer due and notifications disallowed, the menu is expected to bring
		// up the welcome dialog instead.
		GameHarness.run(() -> services.setNotificationsAllowed(false));
		showMenu();
		assertTrue(GameHarness.topOnGl() instanceof WelcomeDialogScreen);

		Field type = GameData.class.getDeclaredField("welcomeDialogType");
		type.setAccessible(true);
		Object old = type.get(game.getGameData());
		// NO_DIALOG is expected to suppress the welcome dialog even though notifications are still
		// disallowed. The old value is restored in finally.
		type.set(game.getGameData(), WelcomeDialogType.NO_DIALOG.getValue());
		try {
			showMenu();
			assertSame(menu, GameHarness.topOnGl());
		} finally {
			type.set(game.getGameData(), old);
		}
	}

	// ---- helpers ----

	/** Taps the button with this label on the newest confirm dialog. */
	private void tapDialog(String label) {
		// The label must match the translated button text exactly. A failed lookup names the
		// missing label in the assertion message.
		TextButton button = GameHarness.dialogButton(label);
		assertNotNull("no dialog button " + label, button);
		GameHarness.tap(button);
	}
}
