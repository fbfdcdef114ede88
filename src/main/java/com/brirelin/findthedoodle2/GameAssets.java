/*
 * Loads and holds the game's shared assets behind one instance that init creates and getInstance
 * returns. The constructor blocks while it builds the UI skins, registers four bitmap fonts and
 * loads the sounds, and it picks the game atlas list by resolution. Game atlases load step by
 * step: call updateGameAssets each frame until it returns true. After that, getAtlas, findDrawable
 * and isScreenAssetsLoaded can read them, and isScreenAssetsLoaded passes them to AtlasLoader with
 * the layout manager. Sound calls only add requests to a short queue, and tickSoundQueue plays
 * them no closer than 100 ms apart. The static storage wrappers come from initStorage, which must
 * run before any sound is queued.
 */
package com.brirelin.findthedoodle2;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.somecompany.common.storage.IDefaultValuesProviderSTO;
import com.somecompany.common.storage.STOWrapper;
import com.brirelin.findthedoodle2.GameUiContract.GameEvent;
import com.brirelin.findthedoodle2.component.ItemsData;
import com.brirelin.findthedoodle2.component.LevelData;
import com.brirelin.findthedoodle2.component.LevelsData;
import com.brirelin.findthedoodle2.persistence.CommonSTO;
import com.brirelin.findthedoodle2.persistence.GameConfigsSTO;
import com.brirelin.findthedoodle2.persistence.ICommonStorageDefaultValuesProvider;
import assets.AssetInfo;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.brirelin.findthedoodle2.GameScreen;
import com.badlogic.gdx.Gdx;
import settings.SplashStates.Resolution;
import engine.AtlasLoader;
import engine.FontRegistry;
import assets.Assets;
import fonts.FontManager;
import fonts.FontManager.FontEntry;
import fonts.FontProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import layout.LayoutManager;
import app.logging.Logger;
import util.KeyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameAssets implements FontProvider {

	/**
	 * Read by isSoundOn and queueSoundWithVolume, so initStorage must have run before either is
	 * called.
	 */
	public static STOWrapper<CommonSTO, ICommonStorageDefaultValuesProvider> commonStorage;
	public static STOWrapper<GameConfigsSTO, IDefaultValuesProviderSTO> gameConfigsStorage;
	
	/**
	 * Stays null until init is called.
	 */
	private static GameAssets instance = null;
	/**
	 * Each manager is created lazily, by updateGameAssets and loadSplashAssets. Its dispose method
	 * sets it back to null, so a later load call builds it again.
	 */
	private AssetManager gameAssets, splashAssets;
	private TextureAtlas splashAtlas;

	/**
	 * One pending playback: the event whose sound to play, a volume passed to play or loop, and
	 * whether to restart it as a loop.
	 */
	public static class SoundRequest {
		GameEvent soundId;
		float volume;
		boolean loop;
		
		public SoundRequest(GameEvent soundId, float volume, boolean loop) {
			this.soundId = soundId;
			this.volume = volume;
			this.loop = loop;
		}		
	}
	
	/**
	 * Wall-clock milliseconds at which tickSoundQueue last played a queued sound.
	 */
	long lastSoundTime = 0;
	
	/**
	 * Guarded by its own monitor, because the queueing methods and tickSoundQueue both change it.
	 * It holds at most three requests.
	 */
	private LinkedList<SoundRequest> soundQueue = new LinkedList<SoundRequest>();
	
	private GameAssets(Resolution resolution) {
		this.resolution = resolution;
		atlases = new HashMap<String, TextureAtlas>();
		
		uiAssets = new AssetManager();
		
		uiAssets.load("data/ui/" + "uiskin1920" + ".atlas", TextureAtlas.class);
		uiAssets.load("data/ui/" + "uiskin1920" + "_transparent.atlas", TextureAtlas.class);
		// Blocks until both UI atlases are loaded, because the Skin constructors below fetch them
		// with get, which throws for an asset that has not finished loading.
		uiAssets.finishLoading();
		uiSkin = new Skin(Gdx.files.internal("data/ui/" + "uiskin1920" + ".json"),
				uiAssets.get("data/ui/" + "uiskin1920" + ".atlas", TextureAtlas.class));
		uiSkinTransparent = new Skin(Gdx.files.internal("data/ui/" + "uiskin1920" + "_transparent.json"),
				uiAssets.get("data/ui/" + "uiskin1920" + "_transparent.atlas", TextureAtlas.class));
		
		screenManager = new LayoutManager();
		atlasLoader = new AtlasLoader();
		
		sounds = new EnumMap<GameEvent, Sound>(GameEvent.class);
		soundLastPlayed = new EnumMap<GameEvent, Long>(GameEvent.class);
		music = new EnumMap<GameEvent, Music>(GameEvent.class);
		
		// Both branches build the same list. The "Map" group names the same atlas file as
		// "Screens", so both keys resolve to that one atlas.
		switch(resolution) {
			case FHD_1920x1080: {
				this.splashAtlasInfo =
						new AssetInfo<TextureAtlas>("data/textures/splash1920.atlas", TextureAtlas.class);
				atlasGroups = Arrays.asList(
						new KeyValue<String, AssetInfo<TextureAtlas>>("doodleFind2Screens1920",
								new AssetInfo<TextureAtlas>("data/textures/doodleFind2Screens1920.atlas", TextureAtlas.class)),
						new KeyValue<String, AssetInfo<TextureAtlas>>("doodleFind2Map1920",
								new AssetInfo<TextureAtlas>("data/textures/doodleFind2Screens1920.atlas", TextureAtlas.class)),
						new KeyValue<String, AssetInfo<TextureAtlas>>("doodleFind2Items1920",
								new AssetInfo<TextureAtlas>("data/textures/doodleFind2Items1920.atlas", TextureAtlas.class)));
			}
			break;
			
			default: {
				this.splashAtlasInfo =
						new AssetInfo<TextureAtlas>("data/textures/splash1920.atlas", TextureAtlas.class);
				atlasGroups = Arrays.asList(
						new KeyValue<String, AssetInfo<TextureAtlas>>("doodleFind2Screens1920",
								new AssetInfo<TextureAtlas>("data/textures/doodleFind2Screens1920.atlas", TextureAtlas.class)),
						new KeyValue<String, AssetInfo<TextureAtlas>>("doodleFind2Map1920",
								new AssetInfo<TextureAtlas>("data/textures/doodleFind2Screens1920.atlas", TextureAtlas.class)),
						new KeyValue<String, AssetInfo<TextureAtlas>>("doodleFind2Items1920",
								new AssetInfo<TextureAtlas>("data/textures/doodleFind2Items1920.atlas", TextureAtlas.class)));
				
			}
		}
		
		fontManager = new FontManager(null);
		
		// Each entry is stored as its own FHD_1920x1080 variant.
		FontEntry fe_1 = fontManager.addFont("black_n_70", 
				new BitmapFont(Gdx.files.internal("data/fonts/futuraMdBt_black_n_70.fnt"), false), 0, 0);
		fe_1.putResolution(Resolution.FHD_1920x1080, fe_1);
		FontEntry fe_2 = fontManager.addFont("white_100", 
				new BitmapFont(Gdx.files.internal("data/fonts/comicSansMS_white_100.fnt"), false), 0, 0);
		fe_2.putResolution(Resolution.FHD_1920x1080, fe_2);
		FontEntry fe_3 = fontManager.addFont("white_n_100", 
				new BitmapFont(Gdx.files.internal("data/fonts/comicSansMS_white_n_100.fnt"), false), 0, 0);
		fe_3.putResolution(Resolution.FHD_1920x1080, fe_3);
		FontEntry fe_4 = fontManager.addFont("black_60", 
				new BitmapFont(Gdx.files.internal("data/fonts/comicSansMS_black_60.fnt"), false), 0, 0);
		fe_4.putResolution(Resolution.FHD_1920x1080, fe_4);
		
		FontRegistry.getInstance().register(fontManager);
		
		// A sound that fails to load is only logged, so its event has no entry in sounds.
		loadSound(GameEvent.CLICK_BUTTON, "data/sounds/click_button.mp3");
		loadSound(GameEvent.CLICK_PENALTY, "data/sounds/revert.mp3");
		loadSound(GameEvent.END_GAME, "data/sounds/end_game.mp3");
		loadSound(GameEvent.LOW_TIME, "data/sounds/low_time.mp3");
		loadSound(GameEvent.SCORE_MULT, "data/sounds/levelup.mp3");
		loadSound(GameEvent.WRONG, "data/sounds/wrong.mp3");
		loadSound(GameEvent.ITEM_FOUND, "data/sounds/put_right.mp3");
		loadSound(GameEvent.ITEM_APPEAR, "data/sounds/take_card.mp3");
		loadSound(GameEvent.KNOCK, "data/sounds/knock.mp3");
		loadSound(GameEvent.WIN, "data/sounds/win.mp3");
	}
	
	/**
	 * The common storage key differs on Android. Both wrappers are replaced on every call.
	 */
	public static void initStorage(ICommonStorageDefaultValuesProvider commonValuesProvider) {		
		commonStorage =  
				new STOWrapper<CommonSTO, ICommonStorageDefaultValuesProvider>(
						new CommonSTO(
								DoodleFind2GameApplication.isAndroidPlatform() ? 
								"commonObj" : "common_stkey", 
										commonValuesProvider));				
		gameConfigsStorage = 
				new STOWrapper<GameConfigsSTO, IDefaultValuesProviderSTO>(
						new GameConfigsSTO("game_configs_stkey"));
	}
	
	private Resolution resolution = null;
	
	private Map<String, TextureAtlas> atlases;
	
	private AssetManager uiAssets;
	private Skin uiSkin;
	private Skin uiSkinTransparent;
	
	private Map<GameEvent, Sound> sounds;
	private Map<GameEvent, Long> soundLastPlayed;
	private Map<GameEvent, Music> music;
	
	private AssetInfo<TextureAtlas> splashAtlasInfo;
	private List<KeyValue<String, AssetInfo<TextureAtlas>>> atlasGroups;
	
	private LayoutManager screenManager;
	private FontManager fontManager;
	private AtlasLoader atlasLoader;
	
	private ItemsData itemsData;
	private LevelsData levelsData;
	
	private GameScreen gameConfig;
	
	private Gson jsonReader;
	
	private void disposeAtlases() {
		for (Music s : music.values()) {
			s.dispose();
		}
	}
	
	private void disposeSounds() {
		for (Sound s : sounds.values()) {
			s.dispose();
		}
	}
	
	/**
	 * Creates the Sound from an internal file and catches any failure, so one bad file cannot stop
	 * the constructor.
	 */
	private void loadSound(GameEvent id, String fileName) {
		try {
			putSound(id, Gdx.audio.newSound(Gdx.files.internal(fileName)));
		} catch (Exception e) {
			Logger.get().debug("!initSound soundId:" + id + " e:" + e);
		}
	}	
	
	/**
	 * A request is accepted when loop is false or the player's sound setting is on. When three
	 * requests are already waiting, the new one is dropped. The value passed as forceIfVolume
	 * becomes the request's loop flag, which tickSoundQueue reads.
	 */
	public void queueSoundWithVolume(GameEvent id, float volume, boolean loop, boolean forceIfVolume) {
		if (!loop || commonStorage.getSto().isSoundOn()) {
			try {
				synchronized(soundQueue) {
					if (soundQueue.size() < 3) {
						soundQueue.offer(new SoundRequest(id, volume, forceIfVolume));
					}
				}	
			} catch (Throwable e) {	e.printStackTrace(); }
		}
	}
	
	public void queueSound(GameEvent id, boolean loop, boolean forceIfVolume) {
		// CLICK_BUTTON plays at 0.6 volume; every other event plays at full volume.
		queueSoundWithVolume(id, id == GameEvent.CLICK_BUTTON ? 0.6f : 1f, loop, forceIfVolume);
	}
	
	/**
	 * Plays requests from the front of the queue while more than 100 ms have passed since the last
	 * one. lastSoundTime is reset after each play, so one call normally plays at most one sound.
	 * For example, with three requests queued and a call every 16 ms, the second request waits
	 * about seven calls.
	 */
	public void tickSoundQueue() {
		synchronized(soundQueue) {
			while (true) {
				SoundRequest snd = soundQueue.peekFirst();
				if (snd ==  null) {
					break;
				}
				try {
					if (System.currentTimeMillis() - lastSoundTime > 100l) {
						try {
							if (snd.loop) {									
									// Stopping first keeps a repeated loop request from stacking a
									// second running instance.
									getSound(snd.soundId).stop();
									getSound(snd.soundId).loop(snd.volume);
							}
							else {
								getSound(snd.soundId).play(snd.volume);
							}
						} catch (Exception e) {
							Logger.get().debug("in tickSoundsToPlay 1 snd:" + snd + " e:" + e);							
						}
						// Polled even when playback threw, for example on a missing sound, so a
						// bad request cannot hold up the ones behind it.
						soundQueue.pollFirst();
						lastSoundTime = System.currentTimeMillis();
					}
					else {
						break;
					}
				} catch (Throwable e) {
					Logger.get().debug("in tickSoundsToPlay snd:" + snd + " e:" + e);
				}
			}
		}
	}
	
	public void disposeGameAssets() {
		if (gameAssets != null) {
			gameAssets.dispose();
			gameAssets = null;
		}
	}
	
	public void disposeSplashAssets() {
		if (splashAssets != null) {
			splashAssets.dispose();
			splashAssets = null;
		}
	}
	
	/**
	 * Searches the groups in list order and returns the first match, or null if no atlas has the
	 * region. Every group's atlas must already be loaded, because getAtlas fetches it from
	 * gameAssets.
	 */
	public Sprite findDrawable(String name) {
		for (KeyValue<String, AssetInfo<TextureAtlas>> group : atlasGroups) {			
			Sprite region = getAtlas(group.key).createSprite(name);
			if (region != null) {
				return region;
			}
		}
		return null;
	}
	
	/**
	 * Frees splash and game managers, fonts, sound and music objects, then both skins and the UI
	 * manager that owns their atlases.
	 */
	public void dispose() {
		disposeSplashAssets();
		disposeGameAssets();
		if (fontManager != null)
			fontManager.dispose();
		disposeSounds();
		disposeAtlases();
		uiSkin.dispose();
		uiSkinTransparent.dispose();
		uiAssets.dispose();
	}
	
	/**
	 * Caches each atlas by group key on its first lookup. A name that is not in atlasGroups is not
	 * cached and returns null. A known name needs gameAssets created and loaded first, or the
	 * lookup fails.
	 */
	public TextureAtlas getAtlas(String name) {
		if (!atlases.containsKey(name)) {
			for (KeyValue<String, AssetInfo<TextureAtlas>> group : atlasGroups) {
				if (group.key.equals(name)) {
					atlases.put(name, gameAssets.get(group.value.fileName, group.value.type));
					break;
				}
			}
		}
		return atlases.get(name);
	}
	
	/**
	 * Returns null for an index at or past the end. levelsData must first be filled by
	 * loadLevelsData.
	 */
	public LevelData getLevelData(int index) {
		if (levelsData.getLevelData().size() > index) {
			return levelsData.getLevelData().get(index);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Needs loadSplashAssets first. The atlas is cached on the first call.
	 */
	public TextureAtlas getSplashAtlas() {
    	if (splashAtlas == null) {
    		splashAtlas = splashAssets.get(splashAtlasInfo.fileName, splashAtlasInfo.type);
    	}
    	return splashAtlas;
    }
	
	/**
	 * Needs updateGameAssets to have created gameAssets. The return value is AtlasLoader's result
	 * for the three group atlases.
	 */
	public boolean isScreenAssetsLoaded() {
		// Until the base's render has finished loading the game atlases, nothing is ready yet.
		if (!gameAssets.isFinished()) return false;
		List<String> assetGroups = null;
		switch (resolution) {
			case FHD_1920x1080: {
				assetGroups = Arrays.asList("doodleFind2Screens1920", "doodleFind2Map1920", "doodleFind2Items1920"); 
			}
			break; 
			default: {
				assetGroups = Arrays.asList("doodleFind2Screens1920", "doodleFind2Map1920", "doodleFind2Items1920");				
			}
		}
		return loadAtlasGroup(assetGroups);
	}
	
	/**
	 * The first call creates the manager and queues every group. Each call advances loading by one
	 * step and returns true once everything is loaded.
	 */
	public boolean updateGameAssets() {
		if (gameAssets == null) {
			gameAssets = new AssetManager();
			for (KeyValue<String, AssetInfo<TextureAtlas>> group : atlasGroups) {
				gameAssets.load(group.value);
			}
		}
		return gameAssets.update();
	}
	
	/**
	 * jsonReader exists only when built by the two-argument constructor, which is the one init
	 * uses.
	 */
	public void loadItemsData() {
		String json = Gdx.files.internal("data/xml/items_sorted_list.json").readString("UTF-8"); 
		itemsData = jsonReader.fromJson(json, ItemsData.class);
	}
	
	public void loadLevelsData() {
		String json = Gdx.files.internal("data/xml/levels.json").readString("UTF-8");
		levelsData = jsonReader.fromJson(json, LevelsData.class);
	}
	
	/**
	 * Pairs each key with its atlas from getAtlas, then lets AtlasLoader process them against the
	 * layout manager.
	 */
	public boolean loadAtlasGroup(List<String> assetKeys) {
		List<KeyValue<String, TextureAtlas>> atlasesToLoad = new ArrayList<KeyValue<String, TextureAtlas>>();
		for (String atlasKey : assetKeys) {
			atlasesToLoad.add(new KeyValue<String, TextureAtlas>(atlasKey, getAtlas(atlasKey)));
		}
		return atlasLoader.loadAtlases(atlasesToLoad, screenManager);
	}
	
	/**
	 * Loads synchronously and only once, until disposeSplashAssets clears the manager.
	 */
	public void loadSplashAssets() {
		if (splashAssets == null) {
			splashAssets = new AssetManager();
			splashAssets.load(splashAtlasInfo);
			splashAssets.finishLoading();
		}
	}
	
	/**
	 * The path init uses. It runs all the asset loading, then adds the screen reference and a Gson
	 * instance for the JSON data.
	 */
	private GameAssets(Resolution resolution, GameScreen gameConfig) {
		this(resolution);
		this.gameConfig = gameConfig;
		
		jsonReader = new GsonBuilder().create(); 
	}
	
	private void putSound(GameEvent id, Sound sound) {
		sounds.put(id, sound);
	}
	
	public static GameAssets getInstance() {
		return instance;
	}
	
	private Sound getSound(GameEvent id) {
		return sounds.get(id);
	}
		
	/**
	 * Each call builds a new instance, so skins, fonts and sounds are loaded again.
	 */
	public static void init(Resolution resolution, GameScreen gameConfig) {
		instance = new GameAssets(resolution, gameConfig);
	}
	
	/**
	 * Passes loop as true, so the request is dropped while sound is off. Its queued loop flag is
	 * false, so it plays once.
	 */
	public void playSound(GameEvent id) {
		queueSound(id, true, false);		
	}
	
	public void playSoundWithVolume(GameEvent id, float volume) {
		queueSoundWithVolume(id, volume, true, false);
	}
	
	/**
	 * Whether the sound is restarted as a loop depends only on forceIfVolume.
	 */
	public void playSoundLooping(GameEvent id, boolean forceIfVolume) {
		queueSound(id, true, forceIfVolume);
	}
	
	@Override
	public FontEntry findFontEntry(String fontKey) {
		return fontManager.getFont(fontKey);
	}
	
	/**
	 * Comes from the Assets singleton, not from the fonts registered here.
	 */
	@Override
	public FontEntry getDefaultFontEntry() {
		return Assets.getInstance().findFont("white_52");
	}
	
	public BitmapFont getDefaultFont() {
		return getDefaultFontEntry().font;
	}

	public ItemsData getItemsData() {
		return itemsData;
	}

	public LayoutManager getLayoutManager() {
		return screenManager;
	}
	
	public Skin getUiSkin() {
		return uiSkin;
	}

	public Skin getUiSkinTransparent() {
		return uiSkinTransparent;
	}

	/** The player's sound setting from the common storage. */
	public boolean isSoundOn() {
		return commonStorage.getSto().isSoundOn();
	}
	
}
