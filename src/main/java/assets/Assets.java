package assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fonts.FontManager;
import fonts.FontManager.FontEntry;
import fonts.FontProvider;
import settings.SplashStates.Resolution;

/**
 * The framework's shared assets: its own fonts (the default "white_52"), and font look-up over
 * these and the game's font provider.
 */
public class Assets {
	private static final String FONT_DIR = "data/fonts/";
	private static Assets instance;

	private final FontProvider gameFonts;
	private final Resolution resolution;
	private final FontManager fonts = new FontManager(null);

	private Assets(FontProvider gameFonts, Resolution resolution) {
		this.gameFonts = gameFonts;
		this.resolution = resolution;
	}

	public static void initAssets(FontProvider gameFonts, Resolution resolution) {
		if (instance != null) {
			instance.fonts.dispose();
		}
		instance = new Assets(gameFonts, resolution);
	}

	public static Assets getInstance() {
		return instance;
	}

	/**
	 * The font with that key: the framework's own first ("white_52" is loaded from
	 * data/fonts/comicSansMS_white_52.fnt on first use), then the game's. Returns null when none
	 * has it.
	 */
	public FontEntry findFont(String key) {
		return findFontFor(key, resolution);
	}

	/** The BitmapFont of findFont(key), or null. */
	public BitmapFont getFont(String key) {
		return getFontFor(key, resolution);
	}

	/** The BitmapFont registered for that key at that resolution, or null. */
	public BitmapFont getFontFor(String key, Resolution res) {
		FontEntry entry = findFontFor(key, res);
		return entry == null ? null : entry.font;
	}

	private FontEntry findFontFor(String key, Resolution res) {
		FontEntry entry = fonts.getFont(key);
		if (entry == null && "white_52".equals(key)) {
			entry = fonts.addFont(key, new BitmapFont(Gdx.files.internal(FONT_DIR + "comicSansMS_white_52.fnt"), false), 0, 0);
		}
		if (entry == null) {
			entry = gameFonts.findFontEntry(key);
		}
		return entry == null ? null : entry.forResolution(res);
	}
}
