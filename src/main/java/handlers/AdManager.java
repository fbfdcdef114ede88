package handlers;

/**
 * The advertising id and the ad configuration refresh, reached from the main menu.
 */
public interface AdManager {
	String getAdId();

	void refreshAds();
}
