package app.promo;

/**
 * A screen that shows promo content; registered with the services, it hears when a new config
 * (with new promo data) arrives.
 */
public interface PromoAware {
	default void onPromoChanged() {
	}
}
