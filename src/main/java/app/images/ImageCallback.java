package app.images;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Puts a loaded picture into an Image; onDone (may be null) runs afterwards.
 */
public class ImageCallback {
	private final Image image;
	private final Runnable onDone;

	public ImageCallback(Image image, Runnable onDone) {
		this.image = image;
		this.onDone = onDone;
	}

	public void onLoaded(Texture texture) {
		if (image != null) {
			image.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
		}
		if (onDone != null) {
			onDone.run();
		}
	}

	public Image getImage() {
		return image;
	}
}
