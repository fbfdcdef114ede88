package engine;

import fonts.FontManager;
import fonts.FontManager.FontEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Every FontManager the game registered, searched in registration order.
 */
public class FontRegistry {
	private static final FontRegistry instance = new FontRegistry();

	private final List<FontManager> managers = new ArrayList<FontManager>();

	public static FontRegistry getInstance() {
		return instance;
	}

	public void register(FontManager manager) {
		if (!managers.contains(manager)) {
			managers.add(manager);
		}
	}

	public void unregister(FontManager manager) {
		managers.remove(manager);
	}

	/** The first registered font with that key, or null. */
	public FontEntry find(String key) {
		for (FontManager manager : managers) {
			FontEntry entry = manager.getFont(key);
			if (entry != null) {
				return entry;
			}
		}
		return null;
	}
}
