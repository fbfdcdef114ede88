package framework;

/**
 * Safe-area insets of a screen, in stage units. Zeros where the platform reports none.
 */
public class Padding {
	private final float left, top, right, bottom;

	public Padding() {
		this(0, 0, 0, 0);
	}

	public Padding(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public float left() {
		return left;
	}

	public float right() {
		return right;
	}

	public float top() {
		return top;
	}

	public float bottom() {
		return bottom;
	}
}
