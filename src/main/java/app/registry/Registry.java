package app.registry;

import app.events.PrefsStore;

/**
 * Small key-value registry over an attached preferences store. Before a store is attached, reads
 * give the defaults and writes are dropped.
 */
public class Registry {
	protected PrefsStore store;

	public void attach(PrefsStore store) {
		this.store = store;
	}

	public PrefsStore getStore() {
		return store;
	}

	public long getLong(String key, long defValue) {
		return store == null ? defValue : store.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		if (store != null) {
			store.putLong(key, value).commit();
		}
	}

	public int getInt(String key, int defValue) {
		return store == null ? defValue : store.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		if (store != null) {
			store.putInt(key, value).commit();
		}
	}
}
