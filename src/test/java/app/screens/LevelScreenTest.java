/*
 * Plays levels on the shared game through its real input processor, reading and writing
 * GameScreen's private fields by reflection to set up cases and check results; EndRoundTest uses
 * these helpers as well. Before every test, progress resets the stored progress to 100 coins and
 * six levels with three stars. play opens a level, waits for the goal popup to stop scaling,
 * presses Play and waits until input is accepted with a target chosen. Taps turn grid coordinates
 * into screen pixels, flipping y because touch coordinates count from the top.
 */
package app.screens;

import static org.junit.Assert.*;
import static testutil.GameHarness.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameUiContract.Difficulty;
import com.brirelin.findthedoodle2.GameUiContract.GameState;
import com.brirelin.findthedoodle2.GameUiContract.LevelPhase;
import com.brirelin.findthedoodle2.QueueTimer;
import com.brirelin.findthedoodle2.ScreenLayout;
import com.brirelin.findthedoodle2.component.ItemData;
import com.brirelin.findthedoodle2.component.LevelData;
import com.brirelin.findthedoodle2.persistence.CommonSTO;
import com.brirelin.findthedoodle2.persistence.GameData;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.framework.ToastMessage;
import app.game.DoodleManager;
import app.game.HintController;
import app.game.Square;
import app.game.SquarePointer;
import layout.UiButton;
import layout.UiGroup;

/** The level screen played through the real game; its helpers serve this package's screen tests. */
public class LevelScreenTest {

	/**
	 * Searches declared fields up the superclass chain, so private fields of a base class are
	 * found; the nearest declaration wins, and an unknown name fails with the name as its message.
	 */
	static Field field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
		throw new AssertionError(name);
	}

	static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Matches by name and argument count among the object's own class methods only, not inherited
	 * ones; the first declared match wins, and invoke unboxes the boxed arguments.
	 */
	static Object call(Object o, String name, Object... args) {
		try {
			for (Method m : o.getClass().getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(o, args);
				}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError(name);
	}

	static CommonSTO sto() {
		return GameAssets.commonStorage.getSto();
	}

	/** Fresh progress: these levels passed with these stars, help seen, no rate prompt due. */
	static void progress(int coins, int... stars) {
		// Makes sure the shared game exists before its storage is touched.
		game();
		run(() -> {
			// reset first, then stars for levels 0 to n-1 in order, so only the given levels count
			// as passed.
			sto().reset();
			for (int i = 0; i < stars.length; i++)
				sto().setStars(i, stars[i]);
			sto().setShowMapHelp(false);
			sto().setShowReplayMapHelp(false);
			sto().setCoins(coins);
			sto().setDifficulty(Difficulty.NORMAL);
			// Counts of 99 keep the rate and tell prompts away; tests that need one set the count
			// again.
			sto().setLikeItRateItShownCount(99);
			sto().setTellShownCount(99);
		});
		// Dismisses any dialog left open by the previous test.
		closeDialogs();
	}

	/** Texts of the toasts now up (GL thread). */
	static List<String> toastsNow() {
		List<String> texts = new ArrayList<>();
		// Reads the screen manager's overlays list and each toast's text field; must run on the GL
		// thread, which toasts arranges.
		for (Object o : (List<?>) get(game().getScreenManager(), "overlays"))
			if (o instanceof ToastMessage)
				texts.add((String) get(o, "text"));
		return texts;
	}

	static List<String> toasts() {
		return onGl(LevelScreenTest::toastsNow);
	}

	/** The state a group of state-tagged children shows (-1: none). */
	static int shownState(UiGroup group) {
		// Returns the state of the first visible child whose state is 0 or more; e.g. a stars
		// group showing two stars gives 2.
		for (int i = 0; i < group.getChildCount(); i++) {
			UiButton child = group.getChild(i);
			if ((int) get(child, "state") >= 0 && child.isVisible())
				return (int) get(child, "state");
		}
		return -1;
	}

	static void waitScaled(UiButton b) {
		// Settled means scale 1 with no actions left.
		waitFor(() -> b.getActor().getScaleX() == 1f && b.getActor().getActions().size == 0, 5000);
	}

	/** Opens the level, presses Play and waits for the first target. */
	static GameScreen play(int level, boolean replay) {
		GameScreen gs = show(() -> new GameScreen(game(), level, replay));
		waitScaled(gs.hud.findGroup("level_goal_popup"));
		closeDialogs();
		tap(gs.hud.findButton("bttn_lgp_go"));
		// INPUT with a target cell chosen, then the bottom HUD must finish its animation before
		// the test taps anything.
		waitFor(() -> get(gs, "levelPhase") == GameState.INPUT && get(gs, "targetCell") != null, 10000);
		waitFor(() -> ((UiGroup) get(gs, "bottomHud")).getActor().getActions().size == 0, 3000);
		return gs;
	}

	/** Taps the cell through the input processor (on the GL thread), dy pixels above the bottom of its picture. */
	static void tapCell(GameScreen gs, int x, int y, int dy) {
		int w = (int) get(gs, "squareW");
		// Centre of column x: iX plus x cells plus half a cell; e.g. iX 40, squareW 100, x 2 gives
		// 40 + 200 + 50 = 290.
		int px = (int) get(gs, "iX") + w * x + w / 2;
		// Touch y counts from the top: screen height minus (offsetIyBottom + padding + y cells +
		// dy); e.g. height 1920, offset 100, padding 20, squareW 100, y 1, dy 50 gives 1920 - 270
		// = 1650.
		int py = ScreenLayout.getInstance().getFullScreenHeight() - ((int) get(gs, "offsetIyBottom") + (int) get(gs, "padding") + w * y + dy);
		Gdx.input.getInputProcessor().touchDown(px, py, 0, 0);
		Gdx.input.getInputProcessor().touchUp(px, py, 0, 0);
	}

	/** Taps the named item as soon as it stands still. */
	static void tapTarget(GameScreen gs) {
		waitFor(() -> tapTargetNow(gs), 5000);
	}

	static boolean tapTargetNow(GameScreen gs) {
		// dy of half a cell taps the middle of the picture.
		return tapTargetNow(gs, (int) get(gs, "squareW") / 2);
	}

	static boolean tapTargetNow(GameScreen gs, int dy) {
		SquarePointer sp = (SquarePointer) get(gs, "targetCell");
		// isFree is false until the square has settled, so false lets waitFor try again on a later
		// poll.
		if (sp == null || !sp.getSquare().isFree())
			return false;
		tapCell(gs, sp.getX(), sp.getY(), dy);
		return true;
	}

	static void tapWrong(GameScreen gs) {
		// Taps the first free square whose label differs from targetItemId, scanning rows then
		// columns.
		waitFor(() -> {
			Square[][] cells = (Square[][]) get(gs, "cells");
			for (int y = 0; y < cells.length; y++)
				for (int x = 0; x < cells[y].length; x++)
					if (cells[y][x] != null && cells[y][x].isFree() && !cells[y][x].getLabel().equals(get(gs, "targetItemId"))) {
						tapCell(gs, x, y, (int) get(gs, "squareW") / 2);
						return true;
					}
			return false;
		}, 5000);
	}

	static long timeLeft(GameScreen gs) {
		// timeLeft counts 60 per second of level time, as the checks below compare it with getTime
		// times 60.
		return onGl(() -> (Long) get(gs, "timeLeft"));
	}

	static int found(GameScreen gs) {
		return onGl(() -> (Integer) get(gs, "itemsFound"));
	}

	static int required(int level) {
		// The number of items the level asks for on NORMAL with the current game data.
		return GameAssets.getInstance().getLevelData(level).getItemsToFind(Difficulty.NORMAL, game().getGameData());
	}

	@Before
	public void setUp() {
		// 100 coins and levels 0 to 5 with three stars each.
		progress(100, 3, 3, 3, 3, 3, 3);
	}

	@Test
	public void dataHasFiftyLevelsAndAPictureForEveryItem() {
		GameAssets a = GameAssets.getInstance();
		// Index 50 gives null, so the levels are 0 to 49.
		assertNull(a.getLevelData(50));
		assertTrue(a.getLevelData(0).isCheckpoint());
		for (int i = 0; i < 50; i++) {
			assertTrue(a.getLevelData(i).getTime(Difficulty.UNREAL, game().getGameData()) >= 4);
			assertTrue(a.getLevelData(i).getItemsToFind(Difficulty.PRIMITIVE, game().getGameData()) > 0);
		}
		for (ItemData item : a.getItemsData().getItems()) {
			assertNotNull(item.getId(), onGl(() -> a.getAtlas("doodleFind2Items1920").findRegion(item.getId())));
			assertNotNull(item.getTitle().get("ru"));
		}
	}

	@Test
	public void goalPopupNamesTheGoalAndPlayStartsTheClock() {
		GameScreen gs = show(() -> new GameScreen(game(), 1, false));
		UiGroup popup = gs.hud.findGroup("level_goal_popup");
		String goal = onGl(() -> ((Label) popup.findLabel("level_goal_txt").getActor()).getText().toString());
		int time = GameAssets.getInstance().getLevelData(1).getTime(Difficulty.NORMAL, game().getGameData());
		// The goal text carries both the item count and the time.
		assertTrue(goal, goal.contains("" + required(1)) && goal.contains("" + time));
		long before = timeLeft(gs);
		sleep(300);
		// The clock stands still while the popup waits for Play.
		assertEquals(before, timeLeft(gs));
		waitScaled(popup);
		tap(gs.hud.findButton("bttn_lgp_go"));
		// After Play the clock drops by more than 30 ticks.
		waitFor(() -> (Long) get(gs, "timeLeft") < before - 30, 6000);
		assertFalse(popup.isVisible());
		// Russian plural endings of the item count
		String[] ending = {"", "а", "ов", "ов", "", "а"};
		// 1 gives no ending, 2 gives а, 5 and 11 give ов, 21 gives none and 22 gives а: 11 takes
		// ов although it ends in 1.
		int[] count = {1, 2, 5, 11, 21, 22};
		for (int i = 0; i < count.length; i++)
			assertEquals(ending[i], call(gs, "getPluralEnding", count[i]));
	}

	@Test
	public void gridFillsInStages() {
		GameScreen gs = play(1, false);
		int first = onGl(gs::getRequiredFill);
		// Forcing fill stage 3 and refilling raises the required fill above that of the first
		// stage.
		run(() -> {
			set(gs, "fillStage", 3);
			call(gs, "fillField");
		});
		waitFor(() -> gs.countPresentItems() == gs.getRequiredFill(), 5000);
		assertTrue(onGl(gs::getRequiredFill) > first);
	}

	@Test
	public void tappingTheNamedItemFindsItAndRefills() {
		GameScreen gs = play(1, false);
		waitFor(() -> gs.countPresentItems() == gs.getRequiredFill(), 5000);
		int present = onGl(gs::countPresentItems);
		// a tap near the top edge of the item's picture finds it
		waitFor(() -> tapTargetNow(gs, (int) get(gs, "squareW") - 2), 5000);
		run(() -> {
			assertEquals(1, get(gs, "itemsFound"));
			// A doodle popup plays, and a new target is named whose square carries targetItemId.
			assertFalse(((DoodleManager) get(gs, "popups")).getDoodles().isEmpty());
			assertEquals(get(gs, "targetItemId"), ((SquarePointer) get(gs, "targetCell")).getSquare().getLabel());
		});
		// The refill brings the count of present items back to what it was.
		waitFor(() -> gs.countPresentItems() == present, 5000);
	}

	@Test
	public void nonstopFindResetsTheClock() {
		GameScreen gs = play(4, false);
		// 200 ticks left; a nonstop find puts the clock back near the full getTime times 60.
		run(() -> set(gs, "timeLeft", 200L));
		tapTarget(gs);
		assertTrue(timeLeft(gs) > GameAssets.getInstance().getLevelData(4).getTime(Difficulty.NORMAL, game().getGameData()) * 60 - 30);
	}

	@Test
	public void thirdQuickMissCostsTimeAndResetsTheStreak() {
		GameScreen gs = play(1, false);
		tapTarget(gs);
		tapWrong(gs);
		tapWrong(gs);
		run(() -> {
			// After one find and two misses the chain step is 0 and no penalty yet; elapsedTicks
			// is zeroed to measure what the third miss adds.
			assertEquals(0, get(get(gs, "queueTimer"), "step"));
			assertEquals(0, get(gs, "penaltyTicks"));
			set(gs, "elapsedTicks", 0L);
		});
		tapWrong(gs);
		// The third quick miss sets penaltyTicks and puts elapsedTicks at 90 or more.
		run(() -> assertTrue((int) get(gs, "penaltyTicks") > 0 && (Long) get(gs, "elapsedTicks") >= 90));
	}

	@Test
	public void consecutiveFindsRaiseTheMultiplier() {
		GameScreen gs = play(6, false);
		QueueTimer chain = (QueueTimer) get(gs, "queueTimer");
		// getMaxStep expected after each find, with 0 marking a break where the chain runs out
		// instead: 1, 1, 2 before the break, then 2 holds until the fifth find after it gives 3.
		int[] maxAfter = {1, 1, 2, 0, 2, 2, 2, 2, 3};
		for (int i = 0; i < maxAfter.length; i++) {
			if (maxAfter[i] == 0) {
				// the chain's time runs out: the streak restarts, the multiplier stays
				run(() -> set(chain, "nextTime", 0));
				waitFor(() -> (int) get(chain, "step") == 0, 2000);
				continue;
			}
			// nextTime is set to 10000 on every poll so the chain cannot run out while waiting for
			// a free target.
			waitFor(() -> { set(chain, "nextTime", 10000); return tapTargetNow(gs); }, 5000);
			assertEquals(maxAfter[i], (int) onGl(chain::getMaxStep));
			// From the third find on, the multiplier counts ticks.
			if (i == 2)
				assertTrue(onGl(() -> (int) get(gs, "multiplierTicks") > 0));
		}
	}

	@Test
	public void hintPaysAndFindsInNonstopOrShowsTheToastWhenShort() {
		GameScreen gs = play(4, false);
		int price = game().getGameData().getPriceRemoveItem();
		UiButton hint = gs.hud.findGroup("bottom_hud").findGroup("bttn_hint");
		// On level 4 the hint charges its price and finds the target at once.
		tap(hint);
		assertEquals(100 - price, sto().getCoins());
		assertEquals(1, found(gs));
		// One coin short: no charge, no find, and the not-enough-coins toast appears.
		run(() -> sto().setCoins(price - 1));
		tap(hint);
		assertEquals(price - 1, sto().getCoins());
		assertEquals(1, found(gs));
		assertTrue(toasts().contains(game().getText("gs_not_enough_coins_notification")));
	}

	@Test
	public void timedHintWigglesOnceAtATimeAndComesByItself() {
		GameScreen gs = play(1, false);
		HintController hints = (HintController) get(gs, "hintTimer");
		UiButton hint = gs.hud.findGroup("bottom_hud").findGroup("bttn_hint");
		// On level 1 the first tap pays for a hint and the second is refused while it runs, so the
		// price is taken once and nothing is found.
		tap(hint);
		tap(hint);
		assertEquals(100 - game().getGameData().getPriceRemoveItem(), sto().getCoins());
		assertNotNull(onGl(hints::getHint));
		assertEquals(0, found(gs));
		run(hints::reset);
		// A timer of 2 brings the automatic hint within a few updates, at no charge.
		run(() -> set(hints, "timer", 2));
		waitFor(() -> hints.getHint() != null, 3000);
		assertEquals(100 - game().getGameData().getPriceRemoveItem(), sto().getCoins());
	}

	@Test
	public void lastSecondsWarnThenTheLevelIsLost() {
		GameScreen gs = play(1, false);
		int lost = sto().getGamesLost();
		// 3 seconds plus 10 ticks: the warning reaches second 3 with penaltyTicks set, then time
		// runs out and the level is lost.
		run(() -> set(gs, "timeLeft", 3L * 60 + 10));
		waitFor(() -> (int) get(gs, "lastLowTimeSecond") == 3 && (int) get(gs, "penaltyTicks") > 0, 2000);
		waitFor(() -> get(gs, "levelPhase") == GameState.LOSE, 5000);
		waitFor(() -> top() instanceof EndRoundOverlay, 8000);
		assertEquals(lost + 1, sto().getGamesLost());
		assertEquals(1, shownState(layout(topOnGl()).findGroup("er_elements")));
	}

	@Test
	public void findingAllItemsWinsAndSavesTheResult() {
		GameScreen gs = play(6, false);
		int won = sto().getGamesWon();
		run(() -> {
			set(gs, "itemsFound", required(6) - 1);
			set(get(gs, "queueTimer"), "maxStep", 3);
		});
		tapTarget(gs);
		assertEquals(GameState.WIN, onGl(() -> get(gs, "levelPhase")));
		waitFor(() -> top() instanceof EndRoundOverlay, 8000);
		int stars = sto().getStars(6);
		// Reward recomputed for the stored stars with won true and replay false.
		int reward = (int) onGl(() -> call(gs, "calculateCoinsReward", stars, true, false));
		assertEquals(100 + 3 * reward, sto().getCoins());
		assertEquals(won + 1, sto().getGamesWon());
		tap(layout(topOnGl()).findButton("bttn_er_menu"));
		UiGroup circle = layout(topOnGl()).findGroup("circle_7");
		// circle_7 is the map circle checked for level 6; 0 stars shows no star state, -1.
		assertEquals(stars == 0 ? -1 : stars, shownState(circle.findGroup("stars")));
		assertEquals(1, shownState(circle.findGroup("circle_bg")));
	}

	@Test
	public void pauseStopsTheClockAndResumeGoesOn() {
		GameScreen gs = play(1, false);
		// A tap at (200, 5) pauses the level and opens the pause screen.
		tapScreen(200, 5);
		PauseScreen pause = (PauseScreen) topOnGl();
		assertEquals(LevelPhase.PAUSE, onGl(gs::getState));
		long paused = timeLeft(gs);
		// The clock does not move while paused.
		sleep(300);
		assertEquals(paused, timeLeft(gs));
		tap(layout(pause).findButton("bttn_pause_settings"));
		assertTrue(topOnGl() instanceof SettingsScreen);
		key(Input.Keys.ESCAPE);
		tap(layout(pause).findButton("bttn_pause_resume"));
		assertSame(gs, topOnGl());
		// After resume the clock drops by more than 10 ticks within 2 s but by less than 120, so
		// it neither stalls nor jumps.
		waitFor(() -> (Long) get(gs, "timeLeft") < paused - 10, 2000);
		assertTrue(timeLeft(gs) > paused - 120);
		// Escape pauses the level again.
		key(Input.Keys.ESCAPE);
		tap(layout((PauseScreen) topOnGl()).findButton("bttn_pause_menu"));
		assertTrue(topOnGl() instanceof MapScreen);
	}

	@Test
	public void starsAndCoinsFollowTheRules() {
		GameScreen gs = show(() -> new GameScreen(game(), 1, false));
		LevelData l = GameAssets.getInstance().getLevelData(1);
		int time = l.getTime(Difficulty.NORMAL, game().getGameData());
		// A first argument of 1 gives three stars, and the full level time gives none.
		assertEquals(3, gs.calculateStars(1, l, 1));
		assertEquals(0, gs.calculateStars(time, l, 1));
		GameData d = game().getGameData();
		assertEquals(d.getCoinsWinLevel() + d.getCoinsThreeStar(), call(gs, "calculateCoinsReward", 3, true, false));
		assertEquals(d.getCoinsWinLevel() + d.getCoinsOneStar(), call(gs, "calculateCoinsReward", 1, true, false));
		assertEquals(d.getCoinsWinLevel(), call(gs, "calculateCoinsReward", 0, true, false));
		// A replay divides win coins plus two-star coins by getReplayCoinsDevider, with integer
		// division.
		assertEquals((d.getCoinsWinLevel() + d.getCoinsTwoStar()) / d.getReplayCoinsDevider(), call(gs, "calculateCoinsReward", 2, true, true));
		set(gs, "itemsFound", required(1) / 3);
		// A loss pays nothing with a third of the goal found or less, and getCoinsLoseLevel from
		// one item more; e.g. a goal of 30 pays 0 at 10 found and the lose coins at 11.
		assertEquals(0, call(gs, "calculateCoinsReward", -1, false, false));
		set(gs, "itemsFound", required(1) / 3 + 1);
		assertEquals(d.getCoinsLoseLevel(), call(gs, "calculateCoinsReward", -1, false, false));
	}
}
