package fonts;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;

import settings.SplashStates.Resolution;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fonts by key. A key that is not here is looked up in the parent manager, if there is one.
 */
public class FontManager implements Disposable {

	/**
	 * A font with the offsets its glyphs are drawn at, and the entries to use at each resolution.
	 */
	public static class FontEntry {
		public final String key;
		public final BitmapFont font;
		public final int offsetX;
		public final int offsetY;
		private final Map<Resolution, FontEntry> resolutions = new EnumMap<Resolution, FontEntry>(Resolution.class);

		public FontEntry(String key, BitmapFont font, int offsetX, int offsetY) {
			this.key = key;
			this.font = font;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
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

	private final FontManager parent;
	private final Map<String, FontEntry> fonts = new LinkedHashMap<String, FontEntry>();

	public FontManager(FontManager parent) {
		this.parent = parent;
	}

	public FontEntry addFont(String key, BitmapFont font, int offsetX, int offsetY) {
		FontEntry entry = new FontEntry(key, font, offsetX, offsetY);
		fonts.put(key, entry);
		return entry;
	}

	public FontEntry getFont(String key) {
		FontEntry entry = fonts.get(key);
		if (entry == null && parent != null) {
			return parent.getFont(key);
		}
		return entry;
	}


	@Override
	public void dispose() {
		for (FontEntry entry : fonts.values()) {
			entry.font.dispose();
		}
		fonts.clear();
	}
}
