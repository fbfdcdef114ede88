// Stand-in for the promo-icon image cache (the real one keeps downloads on disk): keeps the
// downloaded pictures in memory for this run.
package app.images;

import java.util.HashMap;
import java.util.Map;

public class ImageCache {
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();

	public synchronized byte[] get(String folder, String name) {
		return images.get(folder + "/" + name);
	}

	public synchronized void put(String folder, String name, byte[] data) {
		images.put(folder + "/" + name, data);
	}
}
