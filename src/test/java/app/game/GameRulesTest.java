package app.game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.IntSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.persistence.CommonSTO;
import com.brirelin.findthedoodle2.persistence.ICommonStorageDefaultValuesProvider;
import com.somecompany.common.storage.STOWrapper;

import aurelienribon.tweenengine.Tween;
import com.badlogic.gdx.Gdx;
import testutil.GameHarness;

/** Square, PenaltyTimer, HintController and DoodleManager, without GL. */
public class GameRulesTest {

	@BeforeClass
	public static void waypoints() {
		Tween.setWaypointsLimit(3); // as BaseGameScreen.create does
	}

	/** The results of n calls. */
	private static int[] calls(IntSupplier f, int n) {
		int[] r = new int[n];
		for (int i = 0; i < n; i++)
			r[i] = f.getAsInt();
		return r;
	}

	@Test
	public void squareDelayAndHoldPhases() {
		Square s = new Square(null, 0);
		s.configure("cat", 0.5f, 2, 4);
		assertEquals(0f, s.getFraction(), 0f); // hidden during the delay
		assertArrayEquals(new int[] { -1, 0, -1 }, calls(s::advance, 3)); // delay end, once
		assertEquals(0.25f, s.getFraction(), 1e-6f); // rises over the hold of 4
		assertFalse(s.isFree());
		assertArrayEquals(new int[] { -1, -1, 1, -1 }, calls(s::advance, 4)); // hold end, once
		// No fade follows the hold: the square is settled.
		assertFalse(s.isHolding() || s.isFading());
		assertEquals(1f, s.getFraction(), 0f);
		assertTrue(s.isFree());
		try {
			s.configure("dog", 0, 0, 1); // labeled
			fail();
		} catch (IllegalStateException expected) {
		}
		Square now = new Square(null, 0);
		now.configure("cat", 0, 0, 2); // no delay: holds at once
		now.advance();
		assertEquals(0.5f, now.getFraction(), 1e-6f);
		Square paused = new Square(null, 0);
		paused.setPaused(true);
		assertFalse(paused.canConfigure());
	}

	@Test
	public void squareTickRun() {
		Square s = new Square("cat", 0);
		s.start(50);
		try {
			s.start(5); // already running
			fail();
		} catch (IllegalStateException expected) {
		}
		int[] expected = new int[51];
		Arrays.fill(expected, -1);
		expected[39] = 4; // 20% (10 ticks) left
		expected[49] = 3; // run over
		assertArrayEquals(expected, calls(s::tick, 51));
		assertFalse(s.isRunning());
		s.start(4); // under 5: only 3
		assertArrayEquals(new int[] { -1, -1, -1, 3 }, calls(s::tick, 4));
		Square empty = new Square(null, 0);
		empty.start(9);
		assertEquals(4, empty.tick()); // unlabeled: ends at once
		assertFalse(empty.isRunning());
	}

	@Test
	public void penaltyTimerThirdStrikeBeforeExpiry() {
		PenaltyTimer t = new PenaltyTimer();
		assertFalse(t.advance()); // starts 60 ticks
		for (int i = 0; i < 59; i++)
			t.update(1 / 60f);
		assertFalse(t.advance()); // 1 left, +30
		for (int i = 0; i < 30; i++)
			t.update(1 / 60f);
		assertTrue(t.advance()); // third while running: resets
		assertFalse(t.advance()); // counts from one again
		for (int i = 0; i < 60; i++)
			t.update(1 / 60f); // expires
		assertFalse(t.advance());
		assertFalse(t.advance());
		assertTrue(t.advance());
	}

	@Test
	public void hintOneAtATimeAndAutomaticAfterCountdown() throws Exception {
		Field inst = GameAssets.class.getDeclaredField("instance");
		inst.setAccessible(true);
		STOWrapper<CommonSTO, ICommonStorageDefaultValuesProvider> oldStorage = GameAssets.commonStorage;
		LinkedList<?> queue = null;
		if (GameAssets.getInstance() == null) {
			// No GL here: a bare instance with only its sound queue, never constructed.
			Field u = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			u.setAccessible(true);
			Object bare = ((sun.misc.Unsafe) u.get(null)).allocateInstance(GameAssets.class);
			Field q = GameAssets.class.getDeclaredField("soundQueue");
			q.setAccessible(true);
			q.set(bare, queue = new LinkedList<>());
			inst.set(null, bare);
		}
		if (oldStorage == null) {
			CommonSTO sto = new CommonSTO("hint_test", () -> 0);
			sto.initDefault(sto.getDefaultValuesProvider());
			GameAssets.commonStorage = new STOWrapper<>(sto);
		}
		final LinkedList<?> sounds = queue;
		try {
			onGameThread(() -> {
				HintController h = new HintController();
				for (int i = 0; i < 432; i++)
					h.update(0);
				assertNull(h.getHint());
				h.update(0); // the 433rd update without a hint starts one
				FloatValue hint = h.getHint();
				assertNotNull(hint);
				assertFalse(h.requestHint()); // one at a time
				if (sounds != null)
					assertEquals(1, sounds.size()); // one knock
				for (int i = 0; i < 1000; i++)
					h.update(0); // no countdown while it runs
				assertSame(hint, h.getHint());
				h.update(1.6f); // the 1.5 s swing completes
				assertNull(h.getHint());
				assertTrue(h.requestHint());
				h.reset();
				assertNull(h.getHint());
			});
		} finally {
			if (queue != null)
				inst.set(null, null);
			GameAssets.commonStorage = oldStorage;
		}
	}

	@Test
	public void doodleLeavesWhenItsMotionCompletes() {
		onGameThread(() -> {
			DoodleManager m = new DoodleManager();
			m.spawn("cat", 100, 200, 50, 10, 1f);
			m.spawn("dog", 0, 0, 5, 1, 1f); // the smallest height and range allowed
			List<Doodle> doodles = m.getDoodles();
			assertEquals(2, doodles.size());
			Doodle cat = doodles.get(0);
			m.update(0.5f);
			assertEquals(2, doodles.size());
			assertTrue(cat.getAlpha() < 1f && cat.getScale() > 1f);
			m.update(0.6f); // 1 s motion done; the 4 s spin still runs
			assertTrue(doodles.isEmpty());
		});
	}

	/** The tween engine's pools are not thread-safe: if a GL test left the game running, use its thread. */
	private static void onGameThread(Runnable r) {
		if (Gdx.app != null)
			GameHarness.run(r);
		else
			r.run();
	}
}
