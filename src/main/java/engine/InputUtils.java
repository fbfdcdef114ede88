package engine;

/**
 * Input coordinate helpers.
 */
public final class InputUtils {
	private InputUtils() {
	}

	/** Turns a top-down touch y into a bottom-up y within the given height. */
	public static float flipY(float screenY, int height) {
		return height - screenY;
	}
}
