package app.consent;

/**
 * Events of a shown consent form.
 */
public interface ConsentCallback {
	void onOpened();

	void onLoaded();

	void onClosed(ConsentForm.Status status, boolean closedByUser, boolean clickPlay);

	void onError(String message);
}
