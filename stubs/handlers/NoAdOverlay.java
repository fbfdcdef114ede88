// Stand-in for the ad SDK's overlay ad: none is ever shown, so closing it only logs.
package handlers;

import app.logging.Logger;

public class NoAdOverlay implements AdOverlay {
	@Override
	public void close() {
		Logger.get().debug("close ad overlay: none shown");
	}
}
