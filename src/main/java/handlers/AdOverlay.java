package handlers;

/**
 * An ad drawn over the game that an overlay screen closes when it becomes active.
 */
public interface AdOverlay {
	void close();
}
