/*
 * The test proves that saved progress and a stored game config are read back on a fresh start. It
 * changes nearly every field of the shared CommonSTO and the stored config JSON, saves both, and
 * then empties the LWJGL3 preferences cache so that new services from
 * DesktopLauncher.createServices must load from the preference files. A finally block restores the
 * storage wrappers, the cache entries, the CommonSTO contents and the config JSON, because later
 * tests share the same running game. All of it runs on the GL thread through GameHarness.onGl.
 */
package com.brirelin.findthedoodle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ObjectMap;
import com.brirelin.findthedoodle2.persistence.CommonSTO;
import com.brirelin.findthedoodle2.persistence.GameConfigsSTO;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonObject;
import com.somecompany.common.storage.IDefaultValuesProviderSTO;
import com.somecompany.common.storage.STOWrapper;

import java.lang.reflect.Field;

import org.junit.Test;

import com.brirelin.findthedoodle2.persistence.ICommonStorageDefaultValuesProvider;
import testutil.GameHarness;

/**
 * Saved progress survives a restart: written through the running game's storage into the real
 * LWJGL3 preferences, then read by fresh services started as the launcher starts them, with the
 * preferences read again from disk.
 */
public class ProgressTest {

	@Test
	public void progressAndStoredConfigAreReadBackAtTheNextStart() {
		GameScreen game = GameHarness.game();
		GameHarness.onGl(() -> {
			DoodleFind2GameApplication services = game.getServices();
			CommonSTO sto = GameAssets.commonStorage.getSto();
			// The whole CommonSTO is kept as JSON so the finally block can refill the same object
			// with exactly these values.
			String before = new Gson().toJson(sto);
			String configBefore = GameAssets.gameConfigsStorage.getSto().getGameConfigJsonData();
			// The count is read before incGamesCompleted, so the expected value is completed + 1
			// whatever earlier tests left.
			int completed = sto.getGamesCompleted();
			sto.setCoins(4321);
			sto.setStars(0, 2);
			sto.setDifficulty(GameUiContract.Difficulty.VHARD);
			sto.setSoundOn(false);
			sto.setShowMapHelp(false);
			sto.setShowReplayMapHelp(false);
			sto.setLikeItRateItShownCount(2);
			sto.setTellShownCount(1);
			sto.setLastDailyBonus(123456789L);
			sto.incGamesCompleted(false);
			// The values must reach the preferences before the cache is dropped, and the test
			// relies on saveProgress for that.
			game.saveProgress();
			// A config as a server sends it: the running one with a new version and reward.
			JsonObject config = new Gson().toJsonTree(services.getGameConfig()).getAsJsonObject();
			config.addProperty("serverVersion", 7);
			config.getAsJsonObject("gameData").addProperty("coinsPerRewardedVideo", 77);
			GameAssets.gameConfigsStorage.getSto().setGameConfigJsonData(config.toString());
			// The edited config is written before the cache is cleared, so the fresh start can
			// read it from disk.
			services.saveWrapper(GameAssets.gameConfigsStorage);

			// This is the backend's map of opened Preferences objects, keyed by file name.
			ObjectMap<String, Preferences> cache = preferencesCache();
			// A copy of the entries is kept so the running game's Preferences objects can be put
			// back afterwards.
			ObjectMap<String, Preferences> kept = new ObjectMap<>(cache);
			// next.initialize() assigns new wrappers to these statics, which the reads below
			// depend on, so the running game's wrappers are kept here.
			STOWrapper<CommonSTO, ICommonStorageDefaultValuesProvider> common = GameAssets.commonStorage;
			STOWrapper<GameConfigsSTO, IDefaultValuesProviderSTO> configs = GameAssets.gameConfigsStorage;
			// With the cache empty, each preferences lookup makes a new object that loads its
			// file, not one that holds values only in memory.
			cache.clear();
			try {
				DoodleFind2GameApplication next = DesktopLauncher.createServices();
				next.initialize();
				CommonSTO read = GameAssets.commonStorage.getSto();
				assertEquals(4321, read.getCoins());
				assertEquals(2, read.getStars(0));
				assertEquals(GameUiContract.Difficulty.VHARD, read.getDifficulty());
				assertFalse(read.isSoundOn());
				assertFalse(read.isShowMapHelp());
				assertFalse(read.isShowReplayMapHelp());
				assertEquals(2, read.getLikeItRateItShownCount());
				assertEquals(1, read.getTellShownCount());
				assertEquals(123456789L, read.getLastDailyBonus());
				assertEquals(completed + 1, read.getGamesCompleted());
				// Both 77 and 7 exist only in the edited config, so they show that the stored
				// config takes precedence over the built-in one.
				assertEquals(77, next.getGameData().getCoinsPerRewardedVideo());
				assertEquals(7, next.getGameConfig().getServerVersion());
			} finally {
				GameAssets.commonStorage = common;
				GameAssets.gameConfigsStorage = configs;
				// The Preferences made during the fresh start are dropped, and the running game's
				// own objects are put back.
				cache.clear();
				cache.putAll(kept);
				// The InstanceCreator hands Gson the existing sto, so Gson fills that same object
				// in place and every holder of the reference sees the old values.
				new GsonBuilder().registerTypeAdapter(CommonSTO.class, (InstanceCreator<Object>) t -> sto).create()
						.fromJson(before, CommonSTO.class);
				game.saveProgress();
				GameAssets.gameConfigsStorage.getSto().setGameConfigJsonData(configBefore);
				services.saveWrapper(GameAssets.gameConfigsStorage);
			}
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	private static ObjectMap<String, Preferences> preferencesCache() throws Exception {
		// getDeclaredField looks only at the concrete class of Gdx.app, here Lwjgl3Application,
		// and not at its superclasses.
		Field field = Gdx.app.getClass().getDeclaredField("preferences");
		field.setAccessible(true);
		return (ObjectMap<String, Preferences>) field.get(Gdx.app);
	}
}
