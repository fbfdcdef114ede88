package app.events;

/**
 * One named preferences file. The put methods return this store; commit writes it out.
 */
public interface PrefsStore {
	long getLong(String key, long defValue);

	PrefsStore putLong(String key, long value);

	int getInt(String key, int defValue);

	PrefsStore putInt(String key, int value);

	boolean getBoolean(String key, boolean defValue);

	PrefsStore putBoolean(String key, boolean value);

	String getString(String key, String defValue);

	PrefsStore putString(String key, String value);

	boolean commit();
}
