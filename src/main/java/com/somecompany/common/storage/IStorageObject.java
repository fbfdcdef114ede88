package com.somecompany.common.storage;

/**
 * An object kept in a Storage under its item name.
 */
public interface IStorageObject {
	String getItemName();

	/**
	 * Returns true when the object changed its stored form and must be saved again.
	 */
	boolean checkForUpgrade();
}
