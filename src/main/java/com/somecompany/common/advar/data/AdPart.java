package com.somecompany.common.advar.data;

import com.somecompany.common.IMarkerGsonSerializable;

/**
 * One part of an ad block; loc limits where it is shown.
 */
public class AdPart implements IMarkerGsonSerializable {
	private AdPartLoc loc;

	public AdPartLoc getLoc() {
		return loc;
	}
}
