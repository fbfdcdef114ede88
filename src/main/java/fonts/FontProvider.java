package fonts;

import fonts.FontManager.FontEntry;

/**
 * Looks fonts up by their key (for example "black_60").
 */
public interface FontProvider {
	FontEntry findFontEntry(String fontKey);

	FontEntry getDefaultFontEntry();
}
