/*
 * Callback that ConsentForm.request runs once the consent information update is done.
 */
package app.consent;

public interface ConsentDoneListener {
	void onConsentDone();
}
