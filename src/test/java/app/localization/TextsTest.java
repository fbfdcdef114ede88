/*
 * Checks how Localizer picks its texts: from the doodle.language system property at desktop start,
 * or from the default Locale when no language is given. Any other code falls back to English, and
 * a key no text file or platform string holds gives the !missed_text! marker.
 */
package app.localization;

import static org.junit.Assert.assertEquals;

import com.brirelin.findthedoodle2.DesktopLauncher;
import com.brirelin.findthedoodle2.DoodleFind2GameApplication;

import java.util.Locale;

import org.junit.Test;

import testutil.GameHarness;
import texts.TextFallback;

/** The game's texts: English by default, Russian for Russian, the rest falling back to English. */
public class TextsTest {

	private static String text(DoodleFind2GameApplication app, String language, String key) {
		// A new Localizer on every call, so the language or default Locale in force at that moment
		// decides; TextFallback asks the platform's strings for keys the texts lack.
		return new Localizer<>(app, app, new GdxTextLoader(), new TextFallback(app), "!missed_text!", language).getText(key);
	}

	@Test
	public void desktopStartPicksRussianFromTheLanguageOption() {
		GameHarness.game();
		System.setProperty("doodle.language", "ru");
		try {
			assertEquals("Да", DesktopLauncher.createServices().getTranslator().getText("yes"));
		} finally {
			// Cleared in finally so later tests start without the option.
			System.clearProperty("doodle.language");
		}
	}

	@Test
	public void systemLocaleAndFallbacks() {
		DoodleFind2GameApplication app = GameHarness.game().getServices();
		Locale old = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("ru", "RU"));
			assertEquals("Да", text(app, null, "yes"));
			Locale.setDefault(Locale.US);
			assertEquals("Yes", text(app, null, "yes"));
		} finally {
			// Restored so other tests keep the JVM's own default locale.
			Locale.setDefault(old);
		}
		for (String code : new String[] { "it", "de", "fr", "es", "xx" })
			assertEquals(code, "Yes", text(app, code, "yes"));
		assertEquals("!missed_text!", text(app, "ru", "no_such_key"));
		assertEquals("!missed_text!", text(app, "en", "no_such_key"));
	}
}
