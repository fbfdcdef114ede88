package com.somecompany.common.advar.data;

import com.somecompany.common.IMarkerGsonSerializable;

import java.util.ArrayList;
import java.util.List;

import app.core.AdConstants;

/**
 * A block of the ad config: a type name and its parts.
 */
public class AdBlock implements IMarkerGsonSerializable {
	private String type;
	private List<AdPart> parts;

	public List<AdPart> getParts() {
		return parts == null ? new ArrayList<AdPart>() : parts;
	}

	/**
	 * The type as the enum, or null for an unknown name.
	 */
	public AdConstants.BlockType getTypeE() {
		for (AdConstants.BlockType t : AdConstants.BlockType.values()) {
			if (t.name().equalsIgnoreCase(type)) {
				return t;
			}
		}
		return null;
	}
}
