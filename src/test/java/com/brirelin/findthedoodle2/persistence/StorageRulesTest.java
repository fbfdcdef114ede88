/*
 * The tests cover CommonSTO's rules on its own, its save and load through Storage over in-memory
 * preferences, GameData's fallback to a default instance, LevelData scaling per difficulty, and
 * DailyBonusChecker against the static common storage. memoryPrefs and memoryPrefsProvider are
 * public because QueueTimerTest uses them to initialize services without touching disk.
 */
package com.brirelin.findthedoodle2.persistence;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.brirelin.findthedoodle2.DesktopLauncher;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameUiContract.Difficulty;
import com.brirelin.findthedoodle2.component.LevelData;
import com.google.gson.Gson;
import com.somecompany.common.storage.STOWrapper;
import com.somecompany.common.storage.Storage;

import app.events.PrefsProvider;
import app.events.PrefsStore;
import app.game.DailyBonusChecker;

/** CommonSTO, the common storage through Storage, GameData's fallbacks, LevelData per difficulty, DailyBonusChecker. */
public class StorageRulesTest {

	/** Test-only preferences kept in memory. */
	public static PrefsStore memoryPrefs() {
		// Each store has its own map, keyed by the first argument of put and get.
		Map<Object, Object> values = new HashMap<>();
		return (PrefsStore) Proxy.newProxyInstance(PrefsStore.class.getClassLoader(), new Class<?>[] { PrefsStore.class },
				(p, m, a) -> {
					// Every put method stores a[1] under a[0] and returns the proxy, so chained
					// puts work.
					if (m.getName().startsWith("put")) {
						values.put(a[0], a[1]);
						return p;
					}
					// Get methods receive the caller's default in a[1], which is returned for a
					// key that was never put: getString("other", null) gives null. Every other
					// method answers true.
					return m.getName().startsWith("get") ? values.getOrDefault(a[0], a[1]) : true; // commit
				});
	}

	/** Memory preferences, one store per file name. */
	public static PrefsProvider memoryPrefsProvider() {
		Map<String, PrefsStore> files = new HashMap<>();
		return new PrefsProvider() {
			// Opening the same name twice returns the same store, so data written under a name can
			// be read back. getDefault is the store named "".
			public PrefsStore open(String name) { return files.computeIfAbsent(name, n -> memoryPrefs()); }
			public PrefsStore getDefault() { return open(""); }
		};
	}

	static CommonSTO fresh(String name, int coins) {
		// The defaults provider supplies the starting coins, and initDefault applies it.
		CommonSTO sto = new CommonSTO(name, () -> coins);
		sto.initDefault(sto.getDefaultValuesProvider());
		return sto;
	}

	@Test
	public void commonCoinsStarsAndGames() {
		CommonSTO s = fresh("c", 50);
		// Spending 30 moves coins from 50 to 20 and coinsSpent from 0 to 30.
		s.changeCoins(-30);
		assertEquals(20, s.getCoins());
		assertEquals(30, s.getCoinsSpent());
		s.changeCoins(10); // a gain is not spending
		assertEquals(30, s.getCoins());
		assertEquals(30, s.getCoinsSpent());

		s.setStars(0, 3);
		// Stars form a list with no gaps: an index equal to the size appends, a lower index
		// overwrites, and a higher one is ignored.
		s.setStars(2, 1); // would leave a gap: ignored
		s.setStars(1, 2);
		s.setStars(0, 1); // overwrites
		assertEquals(Arrays.asList(1, 2), s.getStars());
		assertEquals(-1, s.getStars(2));
		s.setStars(2, 3);
		s.setStars(3, 3);
		// rewertToLevel(2) keeps only the first two entries, so [1, 2, 3, 3] becomes [1, 2].
		s.rewertToLevel(2);
		assertEquals(Arrays.asList(1, 2), s.getStars());
		s.rewertToLevel(5); // nothing beyond: unchanged
		s.setStars(2, 2); // appends again after a revert
		assertEquals(Arrays.asList(1, 2, 2), s.getStars());

		// true counts as a win and false as a loss, and both add to games completed.
		s.incGamesCompleted(true);
		s.incGamesCompleted(false);
		s.incGamesCompleted(false);
		assertEquals(3, s.getGamesCompleted());
		assertEquals(1, s.getGamesWon());
		assertEquals(2, s.getGamesLost());
	}

	@Test
	public void commonStorageSaveAndLoad() {
		PrefsStore prefs = memoryPrefs();
		Storage storage = new Storage(prefs);
		CommonSTO a = fresh("common_stkey", 50);
		a.changeCoins(-20);
		a.setStars(0, 3);
		a.setStars(1, 2);
		a.setDifficulty(Difficulty.HARD);
		a.setSoundOn(false);
		assertTrue(storage.save(new STOWrapper<>(a), true));

		// Its default of 99 differs from the saved values, so any 99 read later means the defaults
		// were applied.
		CommonSTO b = new CommonSTO("common_stkey", () -> 99);
		STOWrapper<CommonSTO, ICommonStorageDefaultValuesProvider> wb = new STOWrapper<>(b);
		assertTrue(storage.load(wb, false, true, false));
		// The saved object had 50 − 20 = 30 coins and 20 spent.
		assertEquals(30, b.getCoins());
		assertEquals(20, b.getCoinsSpent());
		assertEquals(Arrays.asList(3, 2), b.getStars());
		assertEquals(Difficulty.HARD, b.getDifficulty());
		assertFalse(b.isSoundOn());

		prefs.putString("common_stkey", "{\"coins\":7}"); // older data: the rest keeps defaults
		// The fields missing from the JSON are reset to defaults and not kept from the previous
		// load, so the stars [3, 2] are gone.
		assertTrue(storage.load(wb, false, true, false));
		assertEquals(7, b.getCoins());
		assertTrue(b.isSoundOn());
		assertEquals(Collections.emptyList(), b.getStars());
		assertEquals(Difficulty.NORMAL, b.getDifficulty());

		prefs.putString("common_stkey", "{not json");
		// JSON that cannot be parsed makes load return false and leaves b holding its defaults.
		assertFalse(storage.load(wb, false, true, false));
		assertEquals(99, b.getCoins());

		CommonSTO c = new CommonSTO("other", () -> 5);
		// A missing key also makes load return false, even though c now holds its defaults.
		assertFalse(storage.load(new STOWrapper<>(c), false, true, true));
		assertEquals(5, c.getCoins());
		assertNotNull(prefs.getString("other", null)); // absent: defaults written
	}

	@Test
	public void gameDataLostValuesAndFallbacks() {
		GameData defaults = DesktopLauncher.createServices().getGameData2();
		assertFalse(defaults.getAdsFreeInConsentFeatureEnable());
		GameData loaded = new Gson().fromJson(
				"{\"consentFeatureEnable\":false,\"coinsPerRewardedVideo\":40,\"dailyBonusCoins\":7}", GameData.class);
		assertTrue(loaded.getAdsFreeInConsentFeatureEnable()); // nothing attached: fixed default
		loaded.setLostValues(null);
		assertTrue(loaded.getAdsFreeInConsentFeatureEnable());
		assertNull(loaded.getConfigServers());

		// Once defaults are attached, object fields absent from the JSON return the defaults' own
		// instances, fields present in the JSON keep their values, and primitive fields stay at
		// zero.
		loaded.setLostValues(defaults);
		assertFalse(loaded.getAdsFreeInConsentFeatureEnable()); // from the defaults
		assertFalse(loaded.getConsentFeatureEnable()); // own value wins
		assertEquals(40, loaded.getCoinsPerRewardedVideo());
		assertSame(defaults.getConfigServers(), loaded.getConfigServers());
		assertSame(defaults.getAmPubIds(), loaded.getAmPubIds());
		assertEquals(7, loaded.getDailyBonusCoins());
		assertEquals(0, loaded.getInitialCoins()); // primitives are not filled

		GameData self = new GameData();
		self.setLostValues(self); // no recursion: fixed defaults
		assertEquals(100, self.getCoinsPerRewardedVideo());
		assertTrue(self.getAdsSdksUseGdpr());
	}

	@Test
	public void levelItemsAndTimePerDifficulty() {
		GameData data = DesktopLauncher.createServices().getGameData2();
		Gson gson = new Gson(); // levels as levels.json holds them
		LevelData timed = gson.fromJson("{\"time\":30,\"type\":\"timed\",\"itemsToFind\":10}", LevelData.class);
		LevelData nonstop = gson.fromJson("{\"time\":30,\"type\":\"nonstop\",\"itemsToFind\":10}", LevelData.class);
		LevelData untyped = gson.fromJson("{\"time\":30,\"itemsToFind\":10}", LevelData.class);
		// PRIMITIVE .. UNREAL: items -60 .. +35 percent, truncated; nonstop time +6 .. -3
		int[] items = { 4, 6, 8, 10, 11, 12, 13 };
		int[] nonstopTime = { 36, 34, 32, 30, 29, 28, 27 };
		Difficulty[] all = Difficulty.values();
		for (int i = 0; i < all.length; i++) {
			assertEquals(all[i].toString(), items[i], timed.getItemsToFind(all[i], data));
			assertEquals(all[i].toString(), nonstopTime[i], nonstop.getTime(all[i], data));
			// Timed levels keep their time at every difficulty, and only nonstop levels scale it.
			assertEquals(30, timed.getTime(all[i], data));
			assertEquals(30, untyped.getTime(all[i], data)); // no type: timed
		}
	}

	@Test
	public void dailyBonusFirstGameSameDayNextDay() {
		// The checker reads the static common storage, so the test's store is put there and the
		// old one is restored in finally.
		STOWrapper<CommonSTO, ICommonStorageDefaultValuesProvider> old = GameAssets.commonStorage;
		CommonSTO s = fresh("bonus_test", 0);
		GameAssets.commonStorage = new STOWrapper<>(s);
		try {
			DailyBonusChecker checker = new DailyBonusChecker(null); // the owner is never read
			assertFalse(checker.canClaim()); // before the first completed game
			s.incGamesCompleted(false);
			assertTrue(checker.canClaim()); // never claimed
			long now = System.currentTimeMillis();
			s.setLastDailyBonus(now);
			assertFalse(checker.canClaim()); // same day
			// 36 hours back always falls on an earlier calendar date, whatever the time of day the
			// test runs.
			s.setLastDailyBonus(now - 36 * 3600_000L);
			assertTrue(checker.canClaim()); // a later day
			s.setLastDailyBonus(now + 36 * 3600_000L);
			assertFalse(checker.canClaim()); // a claim time ahead of the clock
		} finally {
			GameAssets.commonStorage = old;
		}
	}
}
