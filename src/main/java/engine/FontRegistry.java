package engine;

import fonts.FontManager;

/**
 * Where the game registers its FontManager. Fonts are looked up through Assets (its own, then the
 * game's), so nothing here searches the registered managers.
 */
public class FontRegistry {
	private static final FontRegistry instance = new FontRegistry();

	public static FontRegistry getInstance() {
		return instance;
	}

	public void register(FontManager manager) {
	}
}
