/*
 * Drives the help, daily bonus, commercial break and welcome overlays through GameHarness by
 * tapping their buttons and then reading back labels, queued sounds, toasts and saved storage.
 * Each test starts with dialogs closed, common storage at its defaults and notifications allowed.
 * The welcome test turns notifications off and writes a welcome type to bring its dialog up. The
 * type read in setUp is written back by tearDown through GameData's private field. Screen state is
 * read with onGl calls, and changes are made with run before anything is checked.
 */
package app.screens;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameUiContract.GameEvent;
import com.brirelin.findthedoodle2.persistence.CommonSTO;
import com.brirelin.findthedoodle2.persistence.GameData;

import framework.BaseScreen;
import layout.UiGroup;
import settings.SplashStates.WelcomeDialogType;
import testutil.GameHarness;

/** Help, daily bonus, commercial break and welcome dialog through the real game. */
public class OverlaysTest {
	private com.brirelin.findthedoodle2.GameScreen game;
	/**
	 * Welcome dialog type found before the test; tearDown restores it because the welcome test
	 * overwrites it.
	 */
	private int welcomeType;

	@Before
	public void setUp() {
		game = GameHarness.game();
		GameHarness.closeDialogs();
		welcomeType = GameHarness.onGl(() -> game.getWelcomeDialogType().getValue());
		GameHarness.run(() -> {
			CommonSTO sto = GameAssets.commonStorage.getSto();
			// Resets common storage to the defaults its provider supplies, so coins, stars and
			// stamps saved by an earlier test do not carry in.
			sto.initDefault(sto.getDefaultValuesProvider());
			// Notifications are allowed up front; the welcome test turns them off to make its
			// dialog appear.
			game.getServices().setNotificationsAllowed(true);
		});
	}

	@After
	public void tearDown() throws Exception {
		setWelcomeType(welcomeType);
	}

	/**
	 * Shows a new main menu and returns it; any overlay the menu opens while showing ends up above
	 * it.
	 */
	private MainMenuScreen menu() {
		return GameHarness.show(() -> new MainMenuScreen(game));
	}

	/**
	 * Finds the element by name in the screen's layout and reads its text on the GL thread; the
	 * cast requires the element to wrap a Label.
	 */
	private static String text(BaseScreen<?> s, String label) {
		return GameHarness.onGl(() -> ((Label) GameHarness.layout(s).findLabel(label).getActor()).getText().toString());
	}

	@Test
	public void helpShowsTheFourWrappedDescriptionsAndBackReturnsToTheMenuAsItWas() {
		MainMenuScreen menu = menu();
		// Coin text taken before opening help, so the test can prove the menu comes back
		// unchanged.
		String coins = text(menu, "coins_txt");
		GameHarness.tap(GameHarness.layout(menu).findButton("bttn_mm_help"));
		BaseScreen<?> help = GameHarness.topOnGl();
		assertTrue(help instanceof HelpOverlay);
		// Each pair maps a label name in the help layout to the text key whose value it must show.
		String[][] pairs = { { "timed_desc_txt", "gs_help_timed_desc" }, { "nonstop_desc_txt", "gs_help_nonstop_desc" },
				{ "mult_desc_txt", "gs_help_multiplier_desc" }, { "diff_desc_txt", "gs_help_difficulties_desc" } };
		for (String[] p : pairs) {
			assertEquals(GameHarness.onGl(() -> game.getText(p[1])), text(help, p[0]));
			assertTrue(GameHarness.onGl(() -> ((Label) GameHarness.layout(help).findLabel(p[0]).getActor()).getWrap()));
		}
		GameHarness.tap(GameHarness.layout(help).findButton("bttn_back"));
		// Back closes the overlay: the same menu instance is back on top and active again.
		assertSame(menu, GameHarness.topOnGl());
		assertTrue(GameHarness.onGl(menu::isActive));
		assertEquals(coins, text(menu, "coins_txt"));
	}

	@Test
	public void dailyBonusPopsInOnTheMenuAndGoCreditsStampsSavesAndCloses() {
		// One completed game and a known balance of 10 let the test expect exactly 10 plus the
		// bonus after collecting.
		GameHarness.run(() -> {
			GameAssets.commonStorage.getSto().incGamesCompleted(true);
			GameAssets.commonStorage.getSto().setCoins(10);
		});
		MainMenuScreen menu = menu();
		BaseScreen<?> bonus = GameHarness.topOnGl();
		assertTrue(bonus instanceof DailyBonusOverlay);
		int coins = GameHarness.onGl(() -> game.getGameData().getDailyBonusCoins());
		assertEquals("" + coins, text(bonus, "coins_txt"));
		UiGroup panel = GameHarness.layout(bonus);
		// The panel pops in from scale 0; the tap waits, for up to 3 s, until it reaches full
		// size.
		assertEquals(0f, panel.getActor().getScaleX(), 0f);
		GameHarness.waitFor(() -> panel.getActor().getScaleX() == 1f, 3000);

		// The saved last-bonus time must fall between this moment and the check after the tap.
		long before = System.currentTimeMillis();
		GameHarness.tap(panel.findButton("bttn_db_go"));
		assertSame(menu, GameHarness.topOnGl());
		// Parses the persisted JSON, so the check covers what was saved and not only what is in
		// memory.
		CommonSTO saved = SettingsScreenTest.saved(game);
		assertEquals(10 + coins, saved.getCoins());
		assertTrue(saved.getLastDailyBonus() >= before && saved.getLastDailyBonus() <= System.currentTimeMillis());
		assertEquals("" + (10 + coins), text(menu, "coins_txt"));

		// A menu shown again must stay on top, with no second bonus over it.
		assertSame(menu(), GameHarness.topOnGl());
	}

	@Test
	public void commercialBreakCountsDownRunsTheCallbackOnceAndCloses() {
		MainMenuScreen menu = menu();
		AtomicInteger runs = new AtomicInteger();
		// The callback counts its runs, so the test can see that it runs exactly once when the
		// break ends.
		GameHarness.run(() -> game.showCommercialBreak(runs::incrementAndGet));
		BaseScreen<?> ad = GameHarness.topOnGl();
		assertTrue(ad instanceof CommercialBreakOverlay);
		List<String> seen = new ArrayList<>();
		// 6 s covers the countdown plus slack; the loop stops as soon as the callback has run.
		long end = System.currentTimeMillis() + 6000;
		while (runs.get() == 0 && System.currentTimeMillis() < end) {
			String t = text(ad, "timer_txt");
			// Keeps each distinct non-empty timer text once, so polling every 50 ms turns
			// "3","3","2","1","1" into 3, 2, 1.
			if (!t.isEmpty() && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(t))) seen.add(t);
			GameHarness.sleep(50);
		}
		// Only the first three entries are compared; if fewer than three were seen, subList throws
		// and the test fails.
		assertEquals(List.of("3", "2", "1"), seen.subList(0, 3));
		GameHarness.waitFor(() -> GameHarness.top() == menu, 4000);
		assertEquals(1, runs.get());
	}

	@Test
	public void commercialBreakTapSkipsTheCount() {
		menu();
		AtomicInteger runs = new AtomicInteger();
		GameHarness.run(() -> game.showCommercialBreak(runs::incrementAndGet));
		BaseScreen<?> ad = GameHarness.topOnGl();
		// Tapping the overlay's rect group ends the break early.
		GameHarness.tap(GameHarness.layout(ad).findGroup("rect"));
		GameHarness.waitFor(() -> runs.get() == 1, 1500); // the count alone takes 3 s
	}

	/**
	 * The int is a WelcomeDialogType value, as getValue gives it in setUp and in the welcome test.
	 */
	private void setWelcomeType(int value) throws Exception {
		Field f = GameData.class.getDeclaredField("welcomeDialogType");
		f.setAccessible(true);
		f.setInt(game.getGameData(), value);
	}

	/** The sounds a key press queues, read on the GL thread from the game's sound queue. */
	private static List<GameEvent> soundsOfKey(int keycode) throws Exception {
		Field q = GameAssets.class.getDeclaredField("soundQueue");
		q.setAccessible(true);
		Field id = GameAssets.SoundRequest.class.getDeclaredField("soundId");
		id.setAccessible(true);
		return GameHarness.onGl(() -> {
			List<?> queue = (List<?>) q.get(GameAssets.getInstance());
			// Cleared first, so only the sounds of this one press are returned.
			queue.clear();
			// Down and up go straight to the current input processor, the same path a real key
			// press takes.
			com.badlogic.gdx.Gdx.input.getInputProcessor().keyDown(keycode);
			com.badlogic.gdx.Gdx.input.getInputProcessor().keyUp(keycode);
			List<GameEvent> out = new ArrayList<>();
			for (Object r : new ArrayList<>(queue)) out.add((GameEvent) id.get(r));
			return out;
		});
	}

	@Test
	public void welcomeDialogPrivacyOpensTheUrlBackKeepsItYesRegistersAndFreesTheMenu() throws Exception {
		// The accept-only type together with notifications turned off makes the menu show the
		// welcome dialog on top.
		setWelcomeType(WelcomeDialogType.DIALOG_ACCEPT_ONLY.getValue());
		GameHarness.run(() -> game.getServices().setNotificationsAllowed(false));
		MainMenuScreen menu = menu();
		BaseScreen<?> welcome = GameHarness.topOnGl();
		assertTrue(welcome instanceof WelcomeDialogScreen);

		GameHarness.tap(GameHarness.layout(welcome).findGroup("wd_pp_bttn"));
		assertEquals(game.getGameData().getPrivacyUrl(), GameHarness.lastOpenedUri());

		// Back only plays the WRONG sound and leaves the dialog open, so it cannot be dismissed
		// without answering.
		assertEquals(List.of(GameEvent.WRONG), soundsOfKey(Keys.BACK));
		assertSame(welcome, GameHarness.topOnGl());

		int before = LevelScreenTest.toasts().size();
		GameHarness.tap(GameHarness.layout(welcome).findGroup("wd_yes_bttn"));
		// Yes allows notifications at once; the dialog then leaves with a transition, hence the
		// wait for the menu.
		assertTrue(GameHarness.onGl(() -> game.getServices().isNotificationsAllowed()));
		GameHarness.waitFor(() -> GameHarness.top() == menu, 2000);
		List<String> toasts = LevelScreenTest.toasts();
		assertTrue(toasts.size() > before);
		assertEquals(game.getText("gs_notifications_rationale_dialog_message_suffix"), toasts.get(toasts.size() - 1));
		// A working help button shows that the dialog no longer blocks the menu.
		GameHarness.tap(GameHarness.layout(menu).findButton("bttn_mm_help"));
		assertTrue(GameHarness.topOnGl() instanceof HelpOverlay);
	}
}
