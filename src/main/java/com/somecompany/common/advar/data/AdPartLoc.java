package com.somecompany.common.advar.data;

import com.somecompany.common.IMarkerGsonSerializable;

import java.util.List;

/**
 * Location filter of an ad part: locType "in" lists the only locations, "out" the excluded ones.
 */
public class AdPartLoc implements IMarkerGsonSerializable {
	private String locType;
	private List<String> locs;

	public String getLocType() {
		return locType;
	}

	public List<String> getLocs() {
		return locs;
	}
}
