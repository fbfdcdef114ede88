package round;

/**
 * Events of a round that a RoundListener hears about. This game sends none.
 */
public final class RoundEvents {

	private RoundEvents() {}

	public enum Event {
	}
}
