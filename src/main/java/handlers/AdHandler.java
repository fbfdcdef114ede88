package handlers;

import com.somecompany.common.advar.data.AdPart;

import ads.AdCallbacks.AdFormat;
import ads.AdCallbacks.AdPlacement;
import ads.AdCallbacks.AdType;

/**
 * What the ad layer calls on the game: rewarded-video requests and results, and the commercial
 * break. The ad visibility callbacks are BaseGameScreen's.
 */
public interface AdHandler {
	void onVideoRequested(AdPart part, int callbackContext, int placementContext, int itemId);

	void onRewardedVideoResult(AdPlacement placement, AdType adType, int dof, boolean result, int forWhatReward);

	boolean isAdFormatAllowed(AdFormat adFormat);

	void showCommercialBreak(Runnable onFinished);
}
