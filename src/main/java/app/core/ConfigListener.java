/*
 * No-argument callback whose onConfigChanged signals that a config has changed.
 */
package app.core;

public interface ConfigListener {
	void onConfigChanged();
}
