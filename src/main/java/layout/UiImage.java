package layout;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * An image element; its actor is a scene2d Image.
 */
public class UiImage extends UiButton {
	public UiImage(String name, Image image) {
		super(name, image);
	}
}
