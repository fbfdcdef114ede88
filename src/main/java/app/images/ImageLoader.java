package app.images;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import app.logging.Logger;
import app.net.ResponseHandler;
import app.net.WebClient;

/**
 * Loads promo pictures: from the game's own files first, then from the image cache, then from the
 * network (the download is kept in the cache). Textures are made on the game thread.
 */
public class ImageLoader {
	private final ImageCache cache;
	private final WebClient network;

	public ImageLoader(ImageCache cache, WebClient network) {
		this.cache = cache;
		this.network = network;
	}

	/**
	 * @param localDir directory of the bundled pictures, e.g. "data/promo/"
	 * @param folder   cache folder
	 * @param name     picture name
	 * @param url      where to download it
	 */
	public void load(String localDir, final String folder, final String name, String url, final ImageCallback callback) {
		FileHandle local = Gdx.files.internal(localDir + name);
		if (local.exists()) {
			callback.onLoaded(new Texture(local));
			return;
		}
		byte[] cached = cache.get(folder, name);
		if (cached != null) {
			deliver(cached, callback);
			return;
		}
		network.get(url, new ResponseHandler() {
			@Override
			public void onResult(String responseBody) {
			}

			@Override
			public void onBytes(byte[] responseBody) {
				if (responseBody == null) {
					Logger.get().debug("ImageLoader: no picture " + name);
					return;
				}
				cache.put(folder, name, responseBody);
				deliver(responseBody, callback);
			}

			@Override
			public ReturnType getReturnType() {
				return ReturnType.BYTES;
			}
		}, false, true);
	}

	private void deliver(byte[] data, ImageCallback callback) {
		try {
			Pixmap pixmap = new Pixmap(data, 0, data.length);
			Texture texture = new Texture(pixmap);
			pixmap.dispose();
			callback.onLoaded(texture);
		} catch (Exception e) {
			Logger.get().warn("ImageLoader: bad picture: " + e);
		}
	}
}
