package app.screens;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testutil.GameHarness;

public class HarnessSmokeTest {
	@Test
	public void startsAtMainMenu() {
		GameHarness.game();
		assertTrue(GameHarness.topOnGl() instanceof WelcomeDialogScreen);
	}
}
