// Stand-in for the ad SDK's controller: this build shows no full-screen ads, so none is ever up
// and none takes the back key.
package handlers;

public class NoAdController implements AdController {
	@Override
	public boolean isShowing() {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
