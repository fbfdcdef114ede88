/*
 * Reads and writes long and int values by key in an attached preferences store, and each put
 * commits at once.
 */
package app.registry;

import app.events.PrefsStore;

/**
 * Small key-value registry over an attached preferences store.
 */
public class Registry {
	/**
	 * Null until attach runs, so every get or put before then throws a NullPointerException.
	 */
	protected PrefsStore store;

	public void attach(PrefsStore store) {
		this.store = store;
	}

	public long getLong(String key, long defValue) {
		return store.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		store.putLong(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return store.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		store.putInt(key, value).commit();
	}
}
