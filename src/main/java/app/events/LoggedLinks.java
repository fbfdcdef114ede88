package app.events;

import com.badlogic.gdx.Gdx;

import app.logging.Logger;

/**
 * Opens URLs and store pages through the platform (Gdx.net: the system browser on the desktop, an ACTION_VIEW
 * intent on Android), and logs each. The desktop has no share sheet: a share is only logged.
 */
public class LoggedLinks implements Links {
	private final String storeUrl;
	private final String packageId;

	/**
	 * @param storeUrl store URL prefix; a store id appended to it gives an app's page
	 */
	public LoggedLinks(String storeUrl, String packageId) {
		this.storeUrl = storeUrl;
		this.packageId = packageId;
	}

	@Override
	public void openUrl(String url) {
		Logger.get().info("open URL: " + url);
		Gdx.net.openURI(url);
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

	@Override
	public void share(String title, String text) {
		Logger.get().info("share: " + title + " | " + text);
	}
}
