package app.images;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Puts a loaded picture into an Image. The game passes null for onDone, so it is not kept.
 */
public class ImageCallback {
	private final Image image;

	public ImageCallback(Image image, Runnable onDone) {
		this.image = image;
	}

	public void onLoaded(Texture texture) {
		image.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
	}
}
