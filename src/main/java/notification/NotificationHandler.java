package notification;

import android.content.Intent;

/**
 * Reacts to app-foreground and broadcast events for the inactivity notifications.
 */
public interface NotificationHandler {
	void onIntent(Intent intent);

	void onInactivity();
}
