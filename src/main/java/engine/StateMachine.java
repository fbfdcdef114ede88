package engine;

/**
 * Holds the current state and the seconds spent in it. The initial state is set without
 * entering it.
 */
public class StateMachine<S> {
	private final Stateful<S> listener;
	private S state;
	private float elapsed;

	public StateMachine(Stateful<S> listener, S initial) {
		this.listener = listener;
		this.state = initial;
	}

	public S getState() {
		return state;
	}

	public void setState(S next) {
		transitionTo(next, 0);
	}

	/**
	 * Leaves the current state and enters next, whose clock starts at the given elapsed time.
	 */
	public void transitionTo(S next, float elapsed) {
		listener.onStateExited(state);
		state = next;
		this.elapsed = elapsed;
		listener.onStateEntered(next);
	}

	public float elapsed() {
		return elapsed;
	}

	public void update(float delta) {
		elapsed += delta;
		listener.update(state, delta);
	}
}
