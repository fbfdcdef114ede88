// Stand-in for opening URLs, store pages and share targets: logs what would open and remembers
// the last URL.
package app.events;

import app.logging.Logger;

public class LoggedLinks implements Links {
	private final String storeUrl;
	private final String packageId;
	private String lastUrl;

	/**
	 * @param storeUrl store URL prefix; a store id appended to it gives an app's page
	 */
	public LoggedLinks(String storeUrl, String packageId) {
		this.storeUrl = storeUrl;
		this.packageId = packageId;
	}

	@Override
	public void openUrl(String url) {
		lastUrl = url;
		Logger.get().info("would open URL: " + url);
	}

	@Override
	public void openStorePage() {
		openStoreId(packageId);
	}

	@Override
	public void openStoreId(String storeId) {
		openUrl(storeUrl + storeId);
	}

	@Override
	public String getAppLink() {
		return storeUrl + packageId;
	}

	public String getLastUrl() {
		return lastUrl;
	}
}
