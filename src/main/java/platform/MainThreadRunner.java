package platform;

/**
 * Runs work on the platform's main (UI) thread.
 */
public interface MainThreadRunner {
	void runOnUiThread(Runnable runnable);
}
