/*
 * Receives a consent form's final status, whether the user closed it, and whether they clicked
 * play.
 */
package app.consent;

public interface ConsentResultListener {
	void onConsentResult(ConsentForm.Status status, boolean closedByUser, boolean clickPlay);
}
