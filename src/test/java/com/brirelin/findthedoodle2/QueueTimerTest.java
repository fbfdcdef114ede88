/*
 * The tests check QueueTimer's delay per step and its multiplier and timeout rules on a game built
 * by DesktopLauncher with no window. Before the class runs, a proxy Gdx.app is installed when none
 * exists, the services get in-memory preferences, and the services are initialized. Because
 * initialize replaces the two static storages in GameAssets, they are restored afterwards along
 * with Gdx.app.
 */
package com.brirelin.findthedoodle2;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.brirelin.findthedoodle2.persistence.CommonSTO;
import com.brirelin.findthedoodle2.persistence.GameConfigsSTO;
import com.brirelin.findthedoodle2.persistence.ICommonStorageDefaultValuesProvider;
import com.brirelin.findthedoodle2.persistence.StorageRulesTest;
import com.somecompany.common.storage.IDefaultValuesProviderSTO;
import com.somecompany.common.storage.STOWrapper;

/** QueueTimer on the game object from the desktop launcher, its services initialized over memory prefs. */
public class QueueTimerTest {
	private static Application oldApp;
	private static STOWrapper<CommonSTO, ICommonStorageDefaultValuesProvider> oldCommon;
	private static STOWrapper<GameConfigsSTO, IDefaultValuesProviderSTO> oldConfigs;
	private static GameScreen game;

	@BeforeClass
	public static void game() {
		oldApp = Gdx.app;
		oldCommon = GameAssets.commonStorage;
		oldConfigs = GameAssets.gameConfigsStorage;
		// The proxy is installed only when no app is running, so an app already started by another
		// test is kept.
		if (Gdx.app == null) // the storages ask only the platform type
			Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
					new Class<?>[] { Application.class },
					(p, m, a) -> m.getName().equals("getType") ? Application.ApplicationType.Desktop : null);
		game = DesktopLauncher.createGame(DesktopLauncher.WINDOW_WIDTH);
		// The provider is set before initialize so that the storages read and write memory, not
		// preference files.
		game.getServices().setPrefsProvider(StorageRulesTest.memoryPrefsProvider());
		game.getServices().initialize();
	}

	@AfterClass
	public static void restore() {
		Gdx.app = oldApp;
		GameAssets.commonStorage = oldCommon;
		GameAssets.gameConfigsStorage = oldConfigs;
	}

	@Test
	public void delaysShrinkPerStepDownToTheMinimum() {
		// Defaults: 2.2 s, at least 1.1 s, reachable at step 9.
		int[] expected = { 132, 124, 117, 110, 102, 95, 88, 80, 73, 66, 66, 66 };
		QueueTimer q = new QueueTimer(game);
		q.reset();
		assertEquals(expected[0], q.nextTime);
		for (int step = 1; step < expected.length; step++) {
			q.advance();
			assertEquals("step " + step, expected[step], q.nextTime);
		}
	}

	@Test
	public void multiplierStepsAndTimeout() {
		QueueTimer q = new QueueTimer(game);
		q.reset();
		// Right after reset the top multiplier is 1.
		assertEquals(1, q.getMaxStep());
		// advance returns the new multiplier on the steps where it grows (3, 5, 7 and 9 give 2 to
		// 5) and -1 on every other step. From step 10 on it stays at 5.
		int[] expected = { -1, -1, 2, -1, 3, -1, 4, -1, 5, -1, -1 };
		for (int i = 0; i < expected.length; i++)
			assertEquals("step " + (i + 1), expected[i], q.advance());
		assertEquals(5, q.getMaxStep());

		q.reset();
		q.advance(); // step 1: 124 ticks
		// Step 1 lasts 124 ticks, so after 124 ticks the chain is still at step 1 and the 125th
		// tick ends it.
		for (int i = 0; i < 124; i++)
			q.tick();
		assertEquals(1, q.step);
		q.tick(); // ran out: the chain restarts
		assertEquals(0, q.step);
		q.advance();
		q.advance();
		assertEquals(-1, q.advance()); // step 3 again: the multiplier never shrinks
		// The restart resets the step, but the highest multiplier reached is kept.
		assertEquals(5, q.getMaxStep());
	}
}
