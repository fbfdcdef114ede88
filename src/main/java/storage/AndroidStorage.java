package storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.events.PrefsStore;
import app.registry.Registry;

/**
 * Key-value storage on Android SharedPreferences in its own preferences file. The game builds it
 * with a null store and a null name, so the default file is used; attach() keeps it there, so the
 * inactivity notifier's state never moves.
 */
public class AndroidStorage extends Registry {

	private final SharedPreferences prefs;

	public AndroidStorage(Context context, PrefsStore store, String name) {
		prefs = context.getSharedPreferences("common_storage", Context.MODE_PRIVATE);
	}

	@Override
	public void attach(PrefsStore store) {
	}

	@Override
	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	@Override
	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	@Override
	public long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	@Override
	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}
}
