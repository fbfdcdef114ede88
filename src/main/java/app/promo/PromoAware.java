package app.promo;

/**
 * Marks a screen that shows promo content; it registers with the services while shown.
 */
public interface PromoAware {
}
