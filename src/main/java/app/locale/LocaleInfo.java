package app.locale;

/**
 * The user's locale as the game sees it. The game only passes it on to the promo-message pick,
 * which does not read it, so it carries nothing.
 */
public class LocaleInfo {
}
