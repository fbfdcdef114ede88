package app.localization;

import java.util.Map;

/**
 * Fallbacks for unsupported languages: overrides for texts, aliases for the other kinds.
 */
public interface LanguageMapping {
	Map<Language, Language> getKeyOverrides();

	Map<Language, Language> getKeyAliases();

	Map<Language, Integer> getLanguageCounts();
}
