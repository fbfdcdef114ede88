/*
 * Callback that receives an AdGate.State each time onAdStateChanged is invoked.
 */
package app.adgate;

public interface AdGateListener {
	void onAdStateChanged(AdGate.State state);
}
