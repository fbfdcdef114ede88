package permission;

import app.consent.ConsentForm;

/**
 * Creates the consent form; may return null when no consent is to be asked.
 */
public interface PermissionRequestFactory<T> {
	ConsentForm<T> create();
}
