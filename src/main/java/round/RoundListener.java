/*
 * Hears round events; the Event enum it receives has no constants.
 */
package round;

public interface RoundListener {
	void onRoundEvent(RoundEvents.Event event);
}
