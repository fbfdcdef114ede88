package app.events;

/**
 * Opens URLs and store pages, and shares texts.
 */
public interface Links {
	void openUrl(String url);

	/**
	 * Opens this app's own store page.
	 */
	void openStorePage();

	/**
	 * Opens the store entry with the given id.
	 */
	void openStoreId(String storeId);

	/**
	 * The link to this app's store page (used in share texts).
	 */
	String getAppLink();

	/**
	 * Offers the text to other apps (the system share sheet where there is one).
	 */
	void share(String title, String text);
}
