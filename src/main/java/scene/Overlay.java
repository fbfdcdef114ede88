package scene;

/**
 * Something drawn above every screen (a toast, for example), updated each frame until done.
 */
public abstract class Overlay {
	/** Returns true when the overlay is finished and can be dropped. */
	public abstract boolean update(float delta);

	public abstract void render();

	public void dispose() {
	}
}
