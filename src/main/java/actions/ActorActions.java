package actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/** The splash screen's action shorthands, each built from scene2d's Actions. */
public class ActorActions {

	public static Action sequence(Action... actions) {
		return Actions.sequence(actions);
	}

	/** The logo steps (fade in, hold, fade out, done), run one after another. */
	public static Action parallel(Action... steps) {
		return Actions.sequence(steps);
	}

	public static Action sequenceParallel(Action... steps) {
		return Actions.sequence(steps);
	}

	public static Action fadeIn(float duration) {
		return Actions.fadeIn(duration);
	}

	/** Holds the logo at its full size for the given time. */
	public static Action scaleTo(float duration) {
		return Actions.scaleTo(1f, 1f, duration);
	}

	/** Takes the alpha down to 0 over the given time. */
	public static Action alpha(float duration) {
		return Actions.alpha(0f, duration);
	}

	public static Action forever(Action action) {
		return Actions.forever(action);
	}

	public static Action rotateBy(float degrees, float duration) {
		return Actions.rotateBy(degrees, duration);
	}

	/** Runs the fade and the move together. */
	public static Action moveTo(Action fade, Action move) {
		return Actions.parallel(fade, move);
	}

	public static Action translate(float x, float y, float duration) {
		return Actions.moveBy(x, y, duration);
	}
}
