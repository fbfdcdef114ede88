package app.localization;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.locale.LocaleInfo;
import app.logging.Logger;
import layout.UiGroup;
import texts.TextFallback;

/**
 * The game's texts. The language is the system language (or the one the options name) when the
 * text files support it, else its mapped fallback, else the default. Texts are loaded once per
 * language through the loader; a key none of them has gives the platform fallback, then the
 * missing-text marker.
 *
 * @param <O> options; a String is read as a language code that overrides the system language
 */
public class Localizer<O> {
	private final LocaleSupport support;
	private final LanguageMapping mapping;
	private final TextLoader loader;
	private final TextFallback fallback;
	private final String missingText;
	private final O options;
	private final Map<Language, Map<String, String>> texts = new EnumMap<Language, Map<String, String>>(Language.class);

	public Localizer(LocaleSupport support, LanguageMapping mapping, TextLoader loader, TextFallback fallback, String missingText, O options) {
		this.support = support;
		this.mapping = mapping;
		this.loader = loader;
		this.fallback = fallback;
		this.missingText = missingText;
		this.options = options;
	}

	/**
	 * The language the user asked for: the options' code, else the system locale's language.
	 */
	public Language getSystemLanguage() {
		if (options instanceof String) {
			return Language.fromCode((String) options, Language.EN);
		}
		return Language.fromCode(Locale.getDefault().getLanguage(), Language.EN);
	}

	/**
	 * The language used for one kind of content.
	 */
	public Language getLanguage(LocaleSupport.Kind kind) {
		Language language = getSystemLanguage();
		if (support.isSupported(kind, language)) {
			return language;
		}
		Map<Language, Language> map = kind == LocaleSupport.Kind.TEXT ? mapping.getKeyOverrides() : mapping.getKeyAliases();
		Language mapped = map == null ? null : map.get(language);
		if (mapped != null && support.isSupported(kind, mapped)) {
			return mapped;
		}
		return support.getDefaultLanguage(kind);
	}

	/**
	 * The language of the texts.
	 */
	public Language getCurrentLanguage() {
		return getLanguage(LocaleSupport.Kind.TEXT);
	}

	public LocaleInfo getLocale() {
		return new LocaleInfo();
	}

	public Set<Language> getLanguages(LocaleSupport.Kind kind) {
		Set<Language> result = EnumSet.noneOf(Language.class);
		for (Language language : Language.values()) {
			if (support.isSupported(kind, language)) {
				result.add(language);
			}
		}
		return result;
	}

	/**
	 * Picks the current language when the set has it, else the default text language.
	 */
	public LanguageSelector getLanguageSelector() {
		return new LanguageSelector() {
			@Override
			public Language select(Set<Language> languages) {
				Language current = getCurrentLanguage();
				if (languages.contains(current)) {
					return current;
				}
				return support.getDefaultLanguage(LocaleSupport.Kind.TEXT);
			}
		};
	}

	private Map<String, String> getTexts(Language language) {
		Map<String, String> map = texts.get(language);
		if (map == null) {
			try {
				map = loader.load(language);
			} catch (Exception e) {
				Logger.get().warn("Localizer: cannot load texts " + language.getCode() + ": " + e);
				return null;
			}
			if (map != null) {
				texts.put(language, map);
			}
		}
		return map;
	}

	public String getText(String key) {
		Map<String, String> map = getTexts(getCurrentLanguage());
		String text = map == null ? null : map.get(key);
		if (text == null && fallback != null) {
			text = fallback.getText(key);
		}
		return text == null ? missingText : text;
	}

	/**
	 * The text with {0}, {1}, ... replaced by the arguments.
	 */
	public String format(String key, Object... args) {
		String text = getText(key);
		for (int i = 0; i < args.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}

	/**
	 * Fills the texts of a layout: every label with a text key gets its text.
	 */
	public void applyTo(UiGroup group) {
		if (group != null) {
			group.applyTexts(this::getText);
		}
	}

	/**
	 * The entry of a by-language-code map for the language, else for the default language, else
	 * any entry; null for a null or empty map.
	 */
	public String resolve(Language language, Map<String, String> byCode) {
		if (byCode == null || byCode.isEmpty()) {
			return null;
		}
		String value = byCode.get(language.getCode());
		if (value == null) {
			value = byCode.get(support.getDefaultLanguage(LocaleSupport.Kind.TEXT).getCode());
		}
		if (value == null) {
			value = byCode.values().iterator().next();
		}
		return value;
	}
}
