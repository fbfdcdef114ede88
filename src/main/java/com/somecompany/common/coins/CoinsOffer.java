/*
 * Holds one offer's values: the constructor sets all seven final fields once, and the getters only
 * return them, so an offer never changes after it is built.
 */
package com.somecompany.common.coins;

/**
 * One promoted app offered for coins, with its texts and icon already resolved for the language.
 */
public class CoinsOffer {
	private final String packageId;
	private final String storeId;
	private final int coins;
	private final String name;
	private final String description;
	private final String iconUrl;
	private final String icon;

	/**
	 * Six of the seven parameters are Strings, so swapping two of them (for example iconUrl and
	 * icon) still compiles and goes unnoticed; keep this order at every call.
	 */
	public CoinsOffer(String packageId, String storeId, int coins, String name, String description, String iconUrl, String icon) {
		this.packageId = packageId;
		this.storeId = storeId;
		this.coins = coins;
		this.name = name;
		this.description = description;
		this.iconUrl = iconUrl;
		this.icon = icon;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getStoreId() {
		return storeId;
	}

	public int getCoins() {
		return coins;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getIcon() {
		return icon;
	}
}
