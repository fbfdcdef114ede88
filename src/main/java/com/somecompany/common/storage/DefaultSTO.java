package com.somecompany.common.storage;

import com.somecompany.common.IMarkerGsonSerializable;

/**
 * Base of the storage objects. The item name and the defaults provider are transient, so Gson
 * writes only the subclass data.
 */
public abstract class DefaultSTO<T extends IStorageObject, P extends IDefaultValuesProviderSTO> implements IStorageObject, IMarkerGsonSerializable {
	private transient String itemName;
	private transient P defaultValuesProvider;

	public DefaultSTO() {
	}

	public DefaultSTO(String itemName, P defaultValuesProvider) {
		this.itemName = itemName;
		this.defaultValuesProvider = defaultValuesProvider;
	}

	public abstract boolean checkForUpgrade();

	public abstract void initDefault(P defaultValuesProvider);

	@Override
	public String getItemName() {
		return itemName;
	}

	public P getDefaultValuesProvider() {
		return defaultValuesProvider;
	}
}
