package receiver;

import android.content.Context;

/**
 * Told when the app comes to the foreground, that is when its first activity starts.
 */
public interface InactivityListener {
	void onAppForeground(Context context);
}
