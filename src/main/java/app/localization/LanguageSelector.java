package app.localization;

import java.util.Set;

/**
 * Picks one language out of a set.
 */
public interface LanguageSelector {
	Language select(Set<Language> languages);
}
