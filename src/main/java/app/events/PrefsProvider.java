package app.events;

/**
 * Opens preferences files by name.
 */
public interface PrefsProvider {
	PrefsStore open(String name);

	PrefsStore getDefault();
}
