package app.util;

/**
 * Small math helpers.
 */
public final class MathUtil {
	private MathUtil() {
	}

	public static float max(float a, float b) {
		return Math.max(a, b);
	}
}
