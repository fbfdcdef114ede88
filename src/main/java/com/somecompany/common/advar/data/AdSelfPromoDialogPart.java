package com.somecompany.common.advar.data;

import java.util.Map;

/**
 * A promo dialog for one app; its icon by language code.
 */
public class AdSelfPromoDialogPart extends AdPart {
	private String packageId;
	private Map<String, String> icon;

	public String getPackageId() {
		return packageId;
	}

	public Map<String, String> getIcon() {
		return icon;
	}
}
