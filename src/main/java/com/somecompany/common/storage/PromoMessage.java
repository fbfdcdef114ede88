package com.somecompany.common.storage;

import com.somecompany.common.IMarkerGsonSerializable;

import java.util.Map;

/**
 * A promo notice from the config: text by language code, and either a link or a store entry.
 */
public class PromoMessage implements IMarkerGsonSerializable {
	private Map<String, String> text;
	private String link;
	private String packageId;
	private String storeId;

	public Map<String, String> getText() {
		return text;
	}

	public String getLink() {
		return link;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getStoreId() {
		return storeId;
	}
}
