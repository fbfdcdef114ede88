package prefs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;
import java.util.Map;

import app.events.PrefsProvider;
import app.events.PrefsStore;

/**
 * Preferences over libGDX's Gdx.app.getPreferences, for Android and desktop alike. A file is
 * looked up on its first use, so the provider may be created before the backend starts; each
 * name's store then keeps it.
 */
public final class PreferencesFactory {
	private PreferencesFactory() {
	}

	public static PrefsProvider open(final String defaultFile) {
		return new PrefsProvider() {
			private final Map<String, PrefsStore> stores = new HashMap<String, PrefsStore>();

			@Override
			public PrefsStore open(String name) {
				return stores.computeIfAbsent(name, GdxPrefsStore::new);
			}

			@Override
			public PrefsStore getDefault() {
				return open(defaultFile);
			}
		};
	}

	static class GdxPrefsStore implements PrefsStore {
		private final String name;
		private Preferences prefs;

		GdxPrefsStore(String name) {
			this.name = name;
		}

		/**
		 * One Preferences object for all puts and the commit: Android's backend makes a new one, with its own
		 * editor, on each getPreferences call.
		 */
		private Preferences prefs() {
			if (prefs == null) {
				prefs = Gdx.app.getPreferences(name);
			}
			return prefs;
		}

		@Override
		public long getLong(String key, long defValue) {
			return prefs().getLong(key, defValue);
		}

		@Override
		public PrefsStore putLong(String key, long value) {
			prefs().putLong(key, value);
			return this;
		}

		@Override
		public int getInt(String key, int defValue) {
			return prefs().getInteger(key, defValue);
		}

		@Override
		public PrefsStore putInt(String key, int value) {
			prefs().putInteger(key, value);
			return this;
		}

		@Override
		public boolean getBoolean(String key, boolean defValue) {
			return prefs().getBoolean(key, defValue);
		}

		@Override
		public PrefsStore putBoolean(String key, boolean value) {
			prefs().putBoolean(key, value);
			return this;
		}

		@Override
		public String getString(String key, String defValue) {
			return prefs().getString(key, defValue);
		}

		@Override
		public PrefsStore putString(String key, String value) {
			prefs().putString(key, value);
			return this;
		}

		@Override
		public boolean commit() {
			prefs().flush();
			return true;
		}
	}
}
