package app.localization;

/**
 * Languages the company library knows; the code is the lower-case ISO 639-1 code.
 */
public enum Language {
	EN("en"), RU("ru"), IT("it"), DE("de"), FR("fr"), ES("es");

	private final String code;

	Language(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The language with this code (any case, region ignored: "ru_RU" gives RU), else def.
	 */
	public static Language fromCode(String code, Language def) {
		String c = code.trim().toLowerCase();
		if (c.length() > 2) {
			c = c.substring(0, 2);
		}
		for (Language l : values()) {
			if (l.code.equals(c)) {
				return l;
			}
		}
		return def;
	}
}
