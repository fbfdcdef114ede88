package com.ravalex.template;

/**
 * Defaults shared by the games built on the company template.
 */
public final class TemplateDefaults {
	/**
	 * Folder (under the local promo directory and the image cache) that holds promo icons.
	 */
	public static final String DEFAULT_PROMO_FOLDER = "promo";

	private TemplateDefaults() {
	}
}
