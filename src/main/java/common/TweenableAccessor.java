package common;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Tween engine accessor that hands the work to the Tweenable itself.
 */
public class TweenableAccessor implements TweenAccessor<Tweenable> {
	@Override
	public int getValues(Tweenable target, int tweenType, float[] returnValues) {
		return target.getValues(tweenType, returnValues);
	}

	@Override
	public void setValues(Tweenable target, int tweenType, float[] newValues) {
		target.setValues(tweenType, newValues);
	}
}
