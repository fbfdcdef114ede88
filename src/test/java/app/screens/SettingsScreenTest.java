/*
 * Exercises the settings overlay through the game: the reset confirmation reached from a level and
 * from the menu, the sound toggle, the difficulty stepper and the ways to close the overlay. Every
 * test starts with dialogs closed and common storage at its defaults. Results are checked in
 * memory and also through saved, which parses the stored preferences JSON as a new start would. A
 * button's state is taken from the visible child of its state group. The sound queue and the
 * loaded sounds are private in GameAssets, so the tests reach them by reflection.
 */
package app.screens;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.audio.OpenALLwjgl3Audio;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameUiContract.Difficulty;
import com.brirelin.findthedoodle2.GameUiContract.GameEvent;
import com.brirelin.findthedoodle2.persistence.CommonSTO;
import com.google.gson.Gson;

import layout.UiButton;
import layout.UiGroup;
import testutil.GameHarness;

/** The settings overlay through the real game: reset, sound, difficulty and closing. */
public class SettingsScreenTest {
	private com.brirelin.findthedoodle2.GameScreen game;

	@Before
	public void setUp() {
		game = GameHarness.game();
		GameHarness.closeDialogs();
		GameHarness.run(() -> {
			CommonSTO sto = GameAssets.commonStorage.getSto();
			// Defaults for every test, so stars, coins, sound and difficulty set by another test
			// do not carry over.
			sto.initDefault(sto.getDefaultValuesProvider());
		});
	}

	/** The common storage as saved, read back as a restart would. */
	static CommonSTO saved(com.brirelin.findthedoodle2.GameScreen game) {
		return GameHarness.onGl(() -> {
			CommonSTO sto = GameAssets.commonStorage.getSto();
			// Raw JSON stored under the item's name in the common storage's preferences; if
			// nothing was saved the string is null and Gson returns null.
			String json = game.getServices().getStorageFor(GameAssets.commonStorage).getPrefs().getString(sto.getItemName(), null);
			return new Gson().fromJson(json, CommonSTO.class);
		});
	}

	private SettingsScreen open(boolean fromLevel) {
		// fromLevel marks a screen opened over a level: in the reset tests that path ends on the
		// map, while from the menu the screen stays open.
		return GameHarness.show(() -> new SettingsScreen(game, fromLevel));
	}

	/** Index of the frame the button's state group shows. */
	private static int frame(SettingsScreen s, String button) {
		return GameHarness.onGl(() -> {
			UiGroup state = GameHarness.layout(s).findGroup(button).findGroup("state");
			// The first visible child's index is taken as the frame shown, or -1 when no child is
			// visible.
			for (int i = 0; i < state.getChildCount(); i++)
				if (state.getChild(i).isVisible()) return i;
			return -1;
		});
	}

	private String text(String key) {
		return GameHarness.onGl(() -> game.getText(key));
	}

	@Test
	public void resetAsksThenClearsProgressKeepsTheRestAndGoesToTheMap() {
		// Stars on two levels, both map help flags off, 77 coins, sound off and one completed
		// game; reset must clear only the stars and restore the help flags.
		GameHarness.run(() -> {
			CommonSTO sto = GameAssets.commonStorage.getSto();
			sto.setStars(0, 3);
			sto.setStars(1, 2);
			sto.setShowMapHelp(false);
			sto.setShowReplayMapHelp(false);
			sto.setCoins(77);
			sto.setSoundOn(false);
			sto.incGamesCompleted(true);
		});
		// Reset is reached the way a player reaches it mid-level: a level, then its pause overlay,
		// then settings from there.
		GameHarness.show(() -> new GameScreen(game, 0, false));
		PauseScreen pause = GameHarness.onGl(() -> {
			PauseScreen p = new PauseScreen(game);
			game.getScreenManager().showOverlay(p, app.framework.ScreenTransitions.TransitionMode.OVERLAY, true);
			return p;
		});
		GameHarness.tap(GameHarness.layout(pause).findButton("bttn_pause_settings"));
		SettingsScreen s = (SettingsScreen) GameHarness.topOnGl();
		GameHarness.tap(GameHarness.layout(s).findButton("bttn_settings_reset"));
		GameHarness.waitFor(() -> game.getConfirmDialogs().isShowing(), 3000);
		// Both stars are still there while the confirm dialog is up, so nothing is cleared before
		// Yes.
		assertEquals(2, GameAssets.commonStorage.getSto().getStars().size());
		GameHarness.tap(GameHarness.dialogButton(text("yes")));
		GameHarness.waitFor(() -> GameHarness.top() instanceof MapScreen, 5000);

		CommonSTO after = saved(game);
		assertTrue(after.getStars().isEmpty());
		assertTrue(after.isShowMapHelp() && after.isShowReplayMapHelp());
		// Coins, sound and games completed all survive the reset.
		assertEquals(77, after.getCoins());
		assertFalse(after.isSoundOn());
		assertEquals(1, after.getGamesCompleted());
	}

	@Test
	public void resetRulesNoKeepsEverythingAndFromTheMenuStaysOpen() {
		GameHarness.run(() -> GameAssets.commonStorage.getSto().setStars(0, 3));
		SettingsScreen s = open(false);
		GameHarness.tap(GameHarness.layout(s).findButton("bttn_settings_reset"));
		GameHarness.waitFor(() -> game.getConfirmDialogs().isShowing(), 3000);
		GameHarness.tap(GameHarness.dialogButton(text("no")));
		GameHarness.waitFor(() -> !game.getConfirmDialogs().isShowing(), 3000);
		// No leaves the single star in place.
		assertEquals(1, GameAssets.commonStorage.getSto().getStars().size());

		GameHarness.tap(GameHarness.layout(s).findButton("bttn_settings_reset"));
		GameHarness.waitFor(() -> game.getConfirmDialogs().isShowing(), 3000);
		GameHarness.tap(GameHarness.dialogButton(text("yes")));
		GameHarness.waitFor(() -> !game.getConfirmDialogs().isShowing(), 3000);
		GameHarness.sleep(500);
		assertTrue(saved(game).getStars().isEmpty());
		// Opened from the menu, the same settings screen is still on top after the reset, unlike
		// the level path.
		assertSame(s, GameHarness.topOnGl());
	}

	@Test
	public void soundButtonTogglesShowsSavesAndSoundsFollow() throws Exception {
		SettingsScreen s = open(false);
		// Frame 0 means sound on and frame 1 means off; with sound on, one click queues one sound.
		assertEquals(0, frame(s, "bttn_settings_sound"));
		assertEquals(1, queuedAfterClick());

		GameHarness.tap(GameHarness.layout(s).findButton("bttn_settings_sound"));
		// Each tap saves at once, as the persisted copy shows.
		assertFalse(saved(game).isSoundOn());
		assertEquals(1, frame(s, "bttn_settings_sound"));
		// With sound off, playSound queues nothing.
		assertEquals(0, queuedAfterClick());

		GameHarness.tap(GameHarness.layout(s).findButton("bttn_settings_sound"));
		assertTrue(saved(game).isSoundOn());
		assertEquals(0, frame(s, "bttn_settings_sound"));

		// A screen opened with sound off shows the off frame from the start.
		GameHarness.run(() -> GameAssets.commonStorage.getSto().setSoundOn(false));
		assertEquals(1, frame(open(false), "bttn_settings_sound"));
	}

	/** With an OpenAL device (the pom sets ALSOFT_DRIVERS=null), every event's MP3 decodes and is kept. */
	@Test
	public void everyEventSoundLoads() throws Exception {
		Field f = GameAssets.class.getDeclaredField("sounds"), noDevice = OpenALLwjgl3Audio.class.getDeclaredField("noDevice");
		f.setAccessible(true);
		noDevice.setAccessible(true);
		// An open audio device is required, or the loaded-sound check below would prove nothing.
		assertFalse(noDevice.getBoolean(GameHarness.onGl(() -> Gdx.audio)));
		// The sounds map must hold a key for every GameEvent.
		assertEquals(EnumSet.allOf(GameEvent.class), GameHarness.onGl(() -> ((Map<?, ?>) f.get(GameAssets.getInstance())).keySet()));
	}

	/** How many sounds one button click adds to the game's sound queue. */
	@SuppressWarnings("unchecked")
	private static int queuedAfterClick() throws Exception {
		Field f = GameAssets.class.getDeclaredField("soundQueue");
		f.setAccessible(true);
		return GameHarness.onGl(() -> {
			LinkedList<Object> q = (LinkedList<Object>) f.get(GameAssets.getInstance());
			// The queue's lock is held from the first clear to the last, so the count covers this
			// one click and the queue is left empty.
			synchronized (q) {
				q.clear();
				GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);
				int n = q.size();
				q.clear();
				return n;
			}
		});
	}

	@Test
	public void difficultyStepsThroughAllSevenDisabledAtTheEndsAndReachesTheGoal() {
		// PRIMITIVE sits at position 0 of Difficulty.values(), so minus there changes nothing.
		GameHarness.run(() -> GameAssets.commonStorage.getSto().setDifficulty(Difficulty.PRIMITIVE));
		SettingsScreen s = open(false);
		UiButton minus = GameHarness.layout(s).findButton("bttn_diff_min");
		UiButton plus = GameHarness.layout(s).findButton("bttn_diff_plus");
		assertEquals(0, frame(s, "bttn_settings_diff"));
		GameHarness.tap(minus);
		assertEquals(Difficulty.PRIMITIVE, GameAssets.commonStorage.getSto().getDifficulty());

		Difficulty[] all = Difficulty.values();
		// Each plus moves one step along values(), and the frame index equals the enum position:
		// the third tap gives values()[3] and frame 3.
		for (int i = 1; i < all.length; i++) {
			GameHarness.tap(plus);
			assertEquals(all[i], saved(game).getDifficulty());
			assertEquals(i, frame(s, "bttn_settings_diff"));
		}
		// Plus at the last difficulty keeps UNREAL.
		GameHarness.tap(plus);
		assertEquals(Difficulty.UNREAL, GameAssets.commonStorage.getSto().getDifficulty());
		// Goal text at the hardest setting, kept to compare with the easiest.
		String hardGoal = goal();
		GameHarness.tap(minus);
		// One step back from UNREAL gives VHARD at frame 5.
		assertEquals(Difficulty.VHARD, saved(game).getDifficulty());
		assertEquals(5, frame(s, "bttn_settings_diff"));
		GameHarness.tap(plus);

		// After the plus above restored UNREAL, tapping the difficulty button itself wraps round
		// to PRIMITIVE.
		GameHarness.tap(GameHarness.layout(s).findButton("bttn_settings_diff"));
		assertEquals(Difficulty.PRIMITIVE, saved(game).getDifficulty());
		assertEquals(0, frame(s, "bttn_settings_diff"));

		String easyGoal = goal();
		int n = GameHarness.onGl(() -> GameAssets.getInstance().getLevelData(0).getItemsToFind(Difficulty.PRIMITIVE, game.getGameData()));
		// The count must appear as a word of its own: if level 0 needs 5 items, the text must
		// contain " 5 ".
		assertTrue(easyGoal, easyGoal.contains(" " + n + " "));
		assertNotEquals(hardGoal, easyGoal);
	}

	/** The goal text of level 0 as a level started now shows it. */
	private String goal() {
		return GameHarness.onGl(() -> {
			// Builds a level without showing it, reads its HUD text and disposes of the level
			// again.
			GameScreen level = new GameScreen(game, 0, false);
			String t = ((Label) level.hud.findGroup("level_goal_popup").findLabel("level_goal_txt").getActor()).getText().toString();
			level.dispose();
			return t;
		});
	}

	@Test
	public void menuOrBackCloses() {
		GameHarness.run(() -> game.getServices().setNotificationsAllowed(true));
		MainMenuScreen menu = GameHarness.show(() -> new MainMenuScreen(game));
		// Both ways of closing are tried in turn: the Back key, then the settings menu button.
		for (Runnable close : Arrays.<Runnable>asList(
				() -> GameHarness.key(Keys.BACK),
				() -> GameHarness.tap(GameHarness.layout(GameHarness.topOnGl()).findButton("bttn_settings_menu")))) {
			GameHarness.run(() -> {
				while (GameHarness.top() != menu) game.getScreenManager().closeScreen(GameHarness.top(), false);
				game.getScreenManager().showOverlay(new SettingsScreen(game, false), app.framework.ScreenTransitions.TransitionMode.OVERLAY, false);
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof SettingsScreen, 3000);
			close.run();
			GameHarness.waitFor(() -> GameHarness.top() == menu, 3000);
		}
	}
}
