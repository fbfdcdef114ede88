package framework;

/**
 * Safe-area insets of a screen, in stage units: zeros, as the platform reports none.
 */
public class Padding {
	public float left() {
		return 0;
	}

	public float right() {
		return 0;
	}

	public float top() {
		return 0;
	}

	public float bottom() {
		return 0;
	}
}
