/*
 * Single no-argument callback, onReady, used to report readiness to a listener.
 */
package app.lifecycle;

public interface ReadyListener {
	void onReady();
}
