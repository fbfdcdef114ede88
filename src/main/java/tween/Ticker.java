package tween;

import aurelienribon.tweenengine.TweenManager;

/** The splash screen's tween manager: tick advances it, reset kills every tween. */
public class Ticker extends TweenManager {

	public void tick(float delta) {
		update(delta);
	}

	public void reset() {
		killAll();
	}
}
