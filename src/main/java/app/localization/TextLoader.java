package app.localization;

import java.util.Map;

/**
 * Loads the texts of one language as key to text.
 */
public interface TextLoader {
	Map<String, String> load(Language language);
}
