package app.loading;

/**
 * Loads ads in the background; paused while a config is applied.
 */
public interface AdLoader {
	void start();

	void pause();

	boolean isPaused();

	void resume();
}
