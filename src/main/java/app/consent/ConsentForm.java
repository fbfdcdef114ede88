package app.consent;

/**
 * The ad SDK's consent form. T is the platform's host type (an Activity on Android).
 */
public interface ConsentForm<T> {
	enum Status {
		UNKNOWN, NOT_REQUIRED, REQUIRED, OBTAINED
	}

	/**
	 * Shows the form; ctx is the host context or null, adFreeOption offers the ad-free choice.
	 */
	void show(ConsentCallback callback, Object ctx, boolean adFreeOption);

	boolean isReady();

	boolean shouldShow();

	boolean canRequest();

	/**
	 * Updates the consent information; the listener runs when that is done.
	 */
	void request(ConsentDoneListener listener);
}
