package common;

/**
 * An object whose float values a tween can read and write, through TweenableAccessor.
 */
public interface Tweenable {
	/** Writes the values of the given tween type into values and returns how many there are. */
	int getValues(int tweenType, float[] values);

	void setValues(int tweenType, float[] values);
}
