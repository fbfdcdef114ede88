/*
 * Exercises MapScreen through the real game using LevelScreenTest's static helpers and
 * GameHarness. Each test first writes level progress with progress, then builds a map for a
 * NextStep and a previous level index, and then inspects or taps circle groups by name. Circle
 * names are one-based, while the level indexes given to circle and read back as levelId are
 * zero-based. Private fields such as interactive, levelId and isReplay are read through get.
 */
package app.screens;

import static app.screens.LevelScreenTest.*;
import static org.junit.Assert.*;
import static testutil.GameHarness.*;

import com.badlogic.gdx.math.Vector2;
import com.brirelin.findthedoodle2.GameUiContract.NextStep;

import org.junit.Test;

import java.util.List;

import app.framework.ScreenTransitions.ScreenEntry;
import layout.UiButton;
import layout.UiGroup;

/** The map of the 50 levels, through the real game. */
public class MapScreenTest {

	private static MapScreen map(NextStep step, int previous) {
		return show(() -> new MapScreen(game(), step, previous));
	}

	private static UiGroup circle(MapScreen map, int level) {
		// This converts the zero-based index to the one-based group name, so level 0 is circle_1
		// and level 49 is circle_50.
		return layout(map).findGroup("circle_" + (level + 1));
	}

	/** Taps the button and returns the level it opened. */
	private static GameScreen opens(UiButton button) {
		tap(button);
		// The tap is expected to leave a GameScreen on top; if anything else opens, the cast fails
		// here.
		return (GameScreen) topOnGl();
	}

	@Test
	public void circlesShowStarsCheckpointsAndThePointer() {
		// With six values after the first argument, index 1 shows stars state 1 and background
		// state 1. Index 6, the current level, shows background state 0 and no stars.
		progress(0, 3, 1, 2, 3, 3, 2);
		MapScreen map = map(NextStep.STAY, -1);
		assertEquals(1, shownState(circle(map, 1).findGroup("stars")));
		assertEquals(1, shownState(circle(map, 1).findGroup("circle_bg")));
		assertEquals(0, shownState(circle(map, 6).findGroup("circle_bg")));
		assertFalse(circle(map, 6).findGroup("stars").isVisible());
		assertTrue(circle(map, 5).findGroup("check_point").isVisible());
		assertFalse(circle(map, 0).findGroup("check_point").isVisible());
		assertFalse(circle(map, 49).findGroup("check_point").isVisible());
		// The pointer must appear on exactly one circle, index 6, and the assertion message names
		// the failing index.
		for (int i = 0; i < 50; i++)
			assertEquals("" + i, i == 6, circle(map, i).findGroup("pointer").isVisible());
		// The pointer animates in, so the test waits up to 3000 ms for its scale to settle at 1.
		waitFor(() -> circle(map, 6).findGroup("pointer").getActor().getScaleX() == 1f, 3000);
	}

	@Test
	public void firstHelpBlocksTapsUntilClosedAndNotAgain() {
		progress(0, 3);
		run(() -> sto().setShowMapHelp(true));
		MapScreen map = map(NextStep.STAY, -1);
		UiGroup popup = layout(map).findGroup("game_goal_popup");
		// State 0 of the popup is the first-help variant; the replay help expects state 1.
		assertEquals(0, shownState(popup));
		// While the help popup is up, Back must not leave the map.
		tap(layout(map).findButton("bttn_map_back"));
		assertSame(map, topOnGl());
		waitScaled(popup);
		tap(layout(map).findButton("bttn_ggp_go"));
		assertFalse(sto().isShowMapHelp());
		// Level taps only work once the private interactive flag is set after the help closes, so
		// the test waits for the flag before opening level 1.
		waitFor(() -> (boolean) get(map, "interactive"), 3000);
		assertEquals(1, get(opens(circle(map, 1)), "levelId"));
		// A newly built map must not show the help again, because closing it cleared the flag in
		// storage.
		assertFalse(layout(map(NextStep.STAY, -1)).findGroup("game_goal_popup").isVisible());
	}

	@Test
	public void replayHelpShowsOnceAllLevelsArePassed() {
		// Fifty zeros, one per level, so every level counts as passed for this test.
		progress(0, new int[50]);
		run(() -> sto().setShowReplayMapHelp(true));
		MapScreen map = map(NextStep.STAY, -1);
		UiGroup popup = layout(map).findGroup("game_goal_popup");
		assertEquals(1, shownState(popup));
		// With no level left to play, the next button is hidden.
		assertFalse(layout(map).findButton("bttn_map_next").isVisible());
		waitScaled(popup);
		tap(layout(map).findButton("bttn_ggp_go"));
		assertFalse(sto().isShowReplayMapHelp());
		assertFalse(layout(map(NextStep.STAY, -1)).findGroup("game_goal_popup").isVisible());
	}

	@Test
	public void nextAndCurrentOrPassedCirclesStartTheirLevel() {
		progress(0, 3, 3);
		// After two passed levels, next opens index 2 as a first play, circle 0 opens as a replay,
		// and circle 2, the current level, is not a replay.
		GameScreen gs = opens(layout(map(NextStep.STAY, -1)).findButton("bttn_map_next"));
		assertEquals(2, get(gs, "levelId"));
		assertEquals(false, get(gs, "isReplay"));
		gs = opens(circle(map(NextStep.STAY, -1), 0));
		assertEquals(0, get(gs, "levelId"));
		assertEquals(true, get(gs, "isReplay"));
		gs = opens(circle(map(NextStep.STAY, -1), 2));
		assertEquals(2, get(gs, "levelId"));
		assertEquals(false, get(gs, "isReplay"));
	}

	@Test
	public void lockedCircleSaysNotYetAvailable() {
		progress(0, 3);
		MapScreen map = map(NextStep.STAY, -1);
		// Index 5 lies beyond the current level 1, so the tap keeps the map on top and shows a
		// toast instead.
		tap(circle(map, 5));
		assertSame(map, topOnGl());
		assertTrue(toasts().contains(game().getText("gs_level_not_yet_available")));
	}

	@Test
	public void backGoesToTheMainMenu() {
		progress(0, 3);
		tap(layout(map(NextStep.STAY, -1)).findButton("bttn_map_back"));
		// the menu may show its daily bonus over itself
		assertTrue(((List<?>) get(game().getScreenManager(), "entries")).stream()
				.anyMatch(e -> ((ScreenEntry) e).screen instanceof MainMenuScreen));
	}

	@Test
	public void gotoNextMovesThePointerFromThePassedLevel() {
		progress(0, 3, 3, 3);
		// With three passed levels and GOTO_NEXT, circle 3's pointer starts at circle 2's stage x
		// (within 1 unit). It is then expected to slide back to its own home x within 6000 ms.
		MapScreen map = map(NextStep.GOTO_NEXT, -1);
		UiButton pointer = circle(map, 3).findGroup("pointer");
		float homeX = onGl(() -> pointer.getActor().getX());
		Vector2 start = onGl(() -> pointer.getActor().localToStageCoordinates(new Vector2()));
		Vector2 previous = onGl(() -> circle(map, 2).findGroup("pointer").getActor().localToStageCoordinates(new Vector2()));
		assertEquals(previous.x, start.x, 1f);
		waitFor(() -> pointer.getActor().getX() == homeX, 6000);
	}

	@Test
	public void rewertMovesThePointerBackToTheCheckpoint() {
		progress(0, 3, 3, 3, 3, 3);
		// With REWERT from previous level 7, the pointer is first shown on circle 7 and hidden on
		// checkpoint circle 5; within 6000 ms the two must swap.
		MapScreen map = map(NextStep.REWERT, 7);
		UiButton from = circle(map, 7).findGroup("pointer");
		UiButton to = circle(map, 5).findGroup("pointer");
		assertTrue(from.isVisible() && !to.isVisible());
		waitFor(() -> to.isVisible() && !from.isVisible(), 6000);
	}
}
