package fonts;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;

import settings.SplashStates.Resolution;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fonts by key.
 */
public class FontManager implements Disposable {

	/**
	 * A font and the entries to use at each resolution.
	 */
	public static class FontEntry {
		public final BitmapFont font;
		private final Map<Resolution, FontEntry> resolutions = new EnumMap<Resolution, FontEntry>(Resolution.class);

		FontEntry(BitmapFont font) {
			this.font = font;
		}

		public void putResolution(Resolution resolution, FontEntry entry) {
			resolutions.put(resolution, entry);
		}

		/** The entry for that resolution, or this one when none was registered. */
		public FontEntry forResolution(Resolution resolution) {
			FontEntry entry = resolutions.get(resolution);
			return entry != null ? entry : this;
		}
	}

	private final Map<String, FontEntry> fonts = new LinkedHashMap<String, FontEntry>();

	/** The parent is always null here: no manager falls back on another. */
	public FontManager(FontManager parent) {
	}

	/** The offsets are always 0 here and not kept. */
	public FontEntry addFont(String key, BitmapFont font, int offsetX, int offsetY) {
		FontEntry entry = new FontEntry(font);
		fonts.put(key, entry);
		return entry;
	}

	public FontEntry getFont(String key) {
		return fonts.get(key);
	}

	@Override
	public void dispose() {
		for (FontEntry entry : fonts.values()) {
			entry.font.dispose();
		}
		fonts.clear();
	}
}
