// Stand-in for the ad SDK's gate (ad state and whether ads may run): always enabled, and every
// ad state change may trigger a config refresh (GameConfigManager throttles it).
package app.adgate;

public class AdGate {
	public enum State {
		CLOSED
	}

	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean shouldRefresh(State state) {
		return true;
	}
}
