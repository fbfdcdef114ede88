package engine;

/**
 * Listener of a StateMachine: told when a state is entered or left, and ticked while it lasts.
 */
public interface Stateful<S> {
	void onStateEntered(S state);

	void onStateExited(S state);

	void update(S state, float delta);
}
