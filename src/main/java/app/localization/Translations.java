package app.localization;

import java.util.Map;

/**
 * Picks a text out of a by-language-code map.
 */
public final class Translations {
	private Translations() {
	}

	/**
	 * The entry for the code, else the fallback when the map or that entry is missing.
	 */
	public static String select(String code, Map<String, String> byCode, String fallback) {
		if (byCode == null || code == null) {
			return fallback;
		}
		String text = byCode.get(code);
		return text == null ? fallback : text;
	}
}
