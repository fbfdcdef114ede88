package texts;

import app.config.GameConfigManager;

/**
 * Looks up a text the text files lack among the platform's own strings (Android string
 * resources); null when the platform has none either.
 */
public class TextFallback {
	private final GameConfigManager<?> app;

	public TextFallback(GameConfigManager<?> app) {
		this.app = app;
	}

	public String getText(String key) {
		try {
			return app.getPackageValue(key);
		} catch (Exception e) {
			return null;
		}
	}
}
