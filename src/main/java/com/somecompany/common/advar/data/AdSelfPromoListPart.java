package com.somecompany.common.advar.data;

import java.util.Map;

/**
 * An app in the promoted-apps list: ids, the coin reward, and texts and icon by language code.
 */
public class AdSelfPromoListPart extends AdPart {
	private String packageId;
	private String storeId;
	private int reward;
	private Map<String, String> icon;
	private Map<String, String> titleLoc;
	private Map<String, String> bodyLoc;

	public String getPackageId() {
		return packageId;
	}

	public String getStoreId() {
		return storeId;
	}

	public int getReward() {
		return reward;
	}

	public Map<String, String> getIcon() {
		return icon;
	}

	public Map<String, String> getTitleLoc() {
		return titleLoc;
	}

	public Map<String, String> getBodyLoc() {
		return bodyLoc;
	}
}
