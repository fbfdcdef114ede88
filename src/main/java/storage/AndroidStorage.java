package storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.events.PrefsStore;
import app.registry.Registry;

/**
 * Key-value storage on Android SharedPreferences. Built with a null store it uses its own
 * preferences file (default name when the name is null), and attach() keeps it there, so the
 * inactivity notifier's state never moves.
 */
public class AndroidStorage extends Registry {

	static final String DEFAULT_NAME = "common_storage";

	private final SharedPreferences prefs;

	public AndroidStorage(Context context, PrefsStore store, String name) {
		prefs = store == null ? context.getSharedPreferences(name == null ? DEFAULT_NAME : name, Context.MODE_PRIVATE) : null;
		if (store != null) {
			super.attach(store);
		}
	}

	@Override
	public void attach(PrefsStore store) {
		if (prefs == null) {
			super.attach(store);
		}
	}

	@Override
	public int getInt(String key, int def) {
		return prefs != null ? prefs.getInt(key, def) : super.getInt(key, def);
	}

	@Override
	public void putInt(String key, int value) {
		if (prefs != null) {
			prefs.edit().putInt(key, value).apply();
		} else {
			super.putInt(key, value);
		}
	}

	@Override
	public long getLong(String key, long def) {
		return prefs != null ? prefs.getLong(key, def) : super.getLong(key, def);
	}

	@Override
	public void putLong(String key, long value) {
		if (prefs != null) {
			prefs.edit().putLong(key, value).apply();
		} else {
			super.putLong(key, value);
		}
	}
}
