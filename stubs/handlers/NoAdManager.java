// Stand-in for the ad SDK's manager: there is no advertising id and no ad configuration to refresh.
package handlers;

import app.logging.Logger;

public class NoAdManager implements AdManager {
	@Override
	public String getAdId() {
		return null;
	}

	@Override
	public void refreshAds() {
		Logger.get().debug("refreshAds: no ad SDK");
	}
}
