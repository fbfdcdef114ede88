package com.somecompany.common.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import app.events.PrefsStore;
import app.logging.Logger;

/**
 * Keeps storage objects as JSON strings in one preferences store, keyed by the item name.
 */
public class Storage {
	private final PrefsStore prefs;

	public Storage(PrefsStore prefs) {
		this.prefs = prefs;
	}

	public PrefsStore getPrefs() {
		return prefs;
	}

	/**
	 * Fills the wrapper's object: defaults first (when initDefaults), then the stored JSON laid
	 * over the same object, so fields missing from old data keep their defaults. Saves when the
	 * object asks for an upgrade, or when nothing was stored and saveIfAbsent is set.
	 *
	 * @return whether stored data was read
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean load(STOWrapper<? extends IStorageObject, ? extends IDefaultValuesProviderSTO> wrapper, boolean ignoreStored, boolean initDefaults, boolean saveIfAbsent) {
		final IStorageObject sto = wrapper.getSto();
		if (initDefaults && sto instanceof DefaultSTO) {
			DefaultSTO d = (DefaultSTO) sto;
			d.initDefault(d.getDefaultValuesProvider());
		}
		String json = ignoreStored ? null : prefs.getString(sto.getItemName(), null);
		boolean read = false;
		if (json != null && !json.isEmpty()) {
			try {
				Gson gson = new GsonBuilder().registerTypeAdapter(sto.getClass(), (InstanceCreator<Object>) type -> sto).create();
				gson.fromJson(json, sto.getClass());
				read = true;
			} catch (RuntimeException e) {
				Logger.get().warn("Storage: cannot read " + sto.getItemName() + ": " + e);
			}
		}
		if (read ? sto.checkForUpgrade() : saveIfAbsent) {
			save(wrapper, false);
		}
		return read;
	}

	/**
	 * Writes the object as JSON. With checkVersion the object may first upgrade its data.
	 */
	public boolean save(STOWrapper<? extends IStorageObject, ? extends IDefaultValuesProviderSTO> wrapper, boolean checkVersion) {
		IStorageObject sto = wrapper.getSto();
		if (checkVersion) {
			sto.checkForUpgrade();
		}
		return prefs.putString(sto.getItemName(), new Gson().toJson(sto)).commit();
	}
}
