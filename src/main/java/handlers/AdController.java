package handlers;

/**
 * The ad layer's view as the game object sees it: whether a full-screen ad is up, and whether
 * it takes the back key.
 */
public interface AdController {
	boolean isShowing();

	boolean onBackPressed();
}
