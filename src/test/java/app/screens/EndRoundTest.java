/*
 * Shows EndRoundOverlay and EndGameOverlay on the shared game, with progress set by
 * LevelScreenTest.progress. It checks labels, visible buttons, where taps lead and what the event
 * logger records. end builds the overlay on the GL thread through show, and text and dialogShowing
 * read actor state there as well. The screen reached after a tap is inspected with topOnGl and the
 * reflective get of LevelScreenTest.
 */
package app.screens;

import static app.screens.LevelScreenTest.*;
import static org.junit.Assert.*;
import static testutil.GameHarness.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brirelin.findthedoodle2.GameUiContract.NextStep;

import org.junit.Test;

import java.util.List;

import app.events.LogEventLogger;
import layout.UiGroup;

/** The end of a round and the end of the game, through the real game. */
public class EndRoundTest {

	/**
	 * Arguments in order: won, replay, score, multiplier, stars (-1 for the losses in these
	 * tests), level index.
	 */
	private static EndRoundOverlay end(boolean won, boolean replay, int score, int mult, int stars, int level) {
		return show(() -> new EndRoundOverlay(game(), won, replay, score, mult, stars, level));
	}

	private static String text(UiGroup group, String label) {
		return onGl(() -> ((Label) group.findLabel(label).getActor()).getText().toString());
	}

	private static List<String> events() {
		return ((LogEventLogger) game().getServices().getEventLogger()).getEvents();
	}

	private static boolean dialogShowing() {
		return onGl(() -> game().getConfirmDialogs().isShowing());
	}

	@Test
	public void showsCoinsMultiplierProductStarsAndLogs() {
		progress(40, 3, 3);
		EndRoundOverlay end = end(true, false, 12, 3, 2, 1);
		UiGroup score = layout(end).findGroup("score_and_coins");
		assertEquals("12", text(score, "coins_base_txt"));
		assertEquals("3", text(score, "mult_txt"));
		// 36 is the score 12 times the multiplier 3, while your_coins shows the stored balance of
		// 40.
		assertEquals("36", text(score, "coins_txt"));
		assertEquals("40", text(layout(end).findGroup("your_coins"), "coins_txt"));
		assertEquals(2, shownState(layout(end).findGroup("er_elements").findGroup("big_er_stars")));
		assertTrue(events().contains("win_level_stars_normal 1 2"));
		assertTrue(events().contains("win_level_normal id=1 replay=false mult=3 stars=2"));
	}

	@Test
	public void nextOnlyAfterPassingTheNewestLevel() {
		progress(0, 3, 3);
		// Replaying level 0 offers no Next; winning level 1, the newest level with stars, does,
		// and Next goes to the map with GOTO_NEXT.
		assertFalse(layout(end(true, true, 1, 1, 3, 0)).findButton("bttn_er_play").isVisible());
		EndRoundOverlay end = end(true, false, 1, 1, 3, 1);
		tap(layout(end).findButton("bttn_er_play"));
		MapScreen map = (MapScreen) topOnGl();
		assertEquals(NextStep.GOTO_NEXT, get(map, "transition"));
	}

	@Test
	public void replayOfALostNewLevelCostsCoinsOrOffersTheVideo() {
		progress(0, 3);
		// Only level 0 has stars, so losing level 1 means replaying a new level, which with 0
		// coins opens a dialog.
		EndRoundOverlay end = end(false, false, 0, 1, -1, 1);
		tap(layout(end).findGroup("bttn_er_replay"));
		assertTrue(dialogShowing());
		closeDialogs();
		assertSame(end, topOnGl());
		// With 100 coins the replay opens level 1 and charges getPriceContinue.
		run(() -> sto().setCoins(100));
		tap(layout(end).findGroup("bttn_er_replay"));
		assertEquals(1, get(topOnGl(), "levelId"));
		assertEquals(100 - game().getGameData().getPriceContinue(), sto().getCoins());
	}

	@Test
	public void replayOfAPassedLevelIsFree() {
		progress(5, 3, 3);
		tap(layout(end(true, false, 5, 1, 3, 1)).findGroup("bttn_er_replay"));
		GameScreen gs = (GameScreen) topOnGl();
		assertEquals(true, get(gs, "isReplay"));
		// A passed level replays free: the 5 coins are untouched.
		assertEquals(5, sto().getCoins());
	}

	@Test
	public void changeDifficultyOpensSettingsAndFreeCoinsOffersTheVideo() {
		progress(0, 3);
		EndRoundOverlay end = end(false, false, 0, 1, -1, 0);
		tap(layout(end).findButton("bttn_er_free_coins"));
		assertTrue(dialogShowing());
		closeDialogs();
		tap(layout(end).findGroup("er_elements").findGroup("change_diff"));
		assertTrue(topOnGl() instanceof SettingsScreen);
	}

	@Test
	public void menuGoesToTheMap() {
		progress(0, 3, 3);
		tap(layout(end(true, false, 1, 1, 3, 1)).findButton("bttn_er_menu"));
		assertEquals(NextStep.STAY, get(topOnGl(), "transition"));
		// STAY keeps the stars of both passed levels.
		assertEquals(2, sto().getStars().size());
	}

	@Test
	public void menuAfterACostlyLossRewindsToTheLastCheckpoint() {
		progress(0, 3, 3, 3, 3, 3, 3, 3);
		// Seven passed levels and a loss on level 7: the menu rewinds with REWERT, keeps five
		// levels' stars and logs 7 and 5.
		tap(layout(end(false, false, 0, 1, -1, 7)).findButton("bttn_er_menu"));
		assertEquals(NextStep.REWERT, get(topOnGl(), "transition"));
		assertEquals(5, sto().getStars().size());
		assertTrue(events().contains("rewert_game_normal 7 5"));
	}

	@Test
	public void ratePromptShowsWhenDue() {
		progress(0, 3, 3);
		run(() -> {
			// Shown count back to 0 and completed games raised to the first entry of
			// getLikeItRateLevels, so the prompt is due despite the 99 progress set.
			sto().setLikeItRateItShownCount(0);
			while (sto().getGamesCompleted() < game().getLikeItRateLevels().get(0))
				sto().incGamesCompleted(true);
		});
		end(true, false, 1, 1, 3, 1);
		waitFor(() -> game().getConfirmDialogs().isShowing(), 3000);
		closeDialogs();
	}

	@Test
	public void firstWinOfTheLastLevelEndsTheGame() {
		// 49 levels passed with 0 stars, so level 49, the last one, is new.
		progress(0, new int[49]);
		GameScreen gs = play(49, false);
		// One find short of the goal, so the next target tap wins the game.
		run(() -> set(gs, "itemsFound", required(49) - 1));
		tapTarget(gs);
		waitFor(() -> top() instanceof EndGameOverlay, 8000);
		EndGameOverlay end = (EndGameOverlay) topOnGl();
		tap(layout(end).findButton("bttn_eg_more_games"));
		assertTrue(topOnGl() instanceof MoreAppsScreen);
		// Escape on the more-games screen returns to the same end overlay.
		key(Input.Keys.ESCAPE);
		assertSame(end, topOnGl());
		tap(layout(end).findButton("bttn_eg_menu"));
		assertTrue(topOnGl() instanceof MapScreen);
	}

	@Test
	public void replayWinOfTheLastLevelShowsTheRoundResult() {
		// All 50 levels have an entry, so level 49 is a replay; finishing it shows the round
		// result instead of the end of the game.
		progress(0, new int[50]);
		GameScreen gs = show(() -> new GameScreen(game(), 49, true));
		run(() -> call(gs, "finishLevel", true));
		assertTrue(topOnGl() instanceof EndRoundOverlay);
	}
}
