package receiver;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts that the boot handler gets: boot completed, package replaced and the
 * inactivity alarm.
 */
public interface BootListener {
	void handleIntent(Context context, Intent intent);
}
