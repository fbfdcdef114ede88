package app.localization;

/**
 * Which languages each kind of content supports.
 */
public interface LocaleSupport {
	enum Kind {
		TEXT, COMMON, MOVIE, PROMO, RESOURCE
	}

	boolean isSupported(Kind kind, Language language);

	Language getDefaultLanguage(Kind kind);
}
