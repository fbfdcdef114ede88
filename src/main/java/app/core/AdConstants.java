/*
 * Non-instantiable holder of two single-value enums naming an ad block key and a block type.
 */
package app.core;

public final class AdConstants {
	private AdConstants() {
	}

	public enum BlockKey {
		COINS_FOR_APPS_LIST
	}

	public enum BlockType {
		DIALOG
	}
}
