// Stand-in for the ad SDK's consent form (the user-messaging/GDPR consent SDK is not available).
// It never has a form to show: request() reports "done" on the main thread and show() reports the
// form loaded, opened and closed with an unknown status.
package consent;

import android.app.Activity;

import app.consent.ConsentCallback;
import app.consent.ConsentDoneListener;
import app.consent.ConsentForm;
import app.events.HostContext;
import platform.MainThreadRunner;

public class ConsentPermissionRequest implements ConsentForm<Activity> {

	private final HostContext host;
	private final MainThreadRunner runner;
	private String[] publisherIds;
	private String privacyUrl;

	public ConsentPermissionRequest(HostContext host, MainThreadRunner runner) {
		this.host = host;
		this.runner = runner;
	}

	/** Sets the ad publisher ids and the privacy policy URL the form would use. */
	public void configure(String[] ids, String privacyUrl) {
		this.publisherIds = ids;
		this.privacyUrl = privacyUrl;
	}

	public String[] getPublisherIds() {
		return publisherIds;
	}

	public String getPrivacyUrl() {
		return privacyUrl;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public boolean shouldShow() {
		return false;
	}

	@Override
	public boolean canRequest() {
		return true;
	}

	@Override
	public void request(ConsentDoneListener listener) {
		runner.runOnUiThread(listener::onConsentDone);
	}

	@Override
	public void show(ConsentCallback callback, Object context, boolean adFreeOption) {
		callback.onLoaded();
		callback.onOpened();
		callback.onClosed(ConsentForm.Status.UNKNOWN, false, false);
	}
}
