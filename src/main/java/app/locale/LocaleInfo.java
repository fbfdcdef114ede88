package app.locale;

import app.localization.Language;

/**
 * The user's locale as the game sees it: the text language and the country code ("" when
 * unknown).
 */
public class LocaleInfo {
	private final Language language;
	private final String country;

	public LocaleInfo(Language language, String country) {
		this.language = language;
		this.country = country == null ? "" : country;
	}

	public Language getLanguage() {
		return language;
	}

	public String getCountry() {
		return country;
	}

	@Override
	public String toString() {
		return language.getCode() + (country.isEmpty() ? "" : "_" + country);
	}
}
