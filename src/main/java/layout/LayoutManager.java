package layout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * Holds the atlases that layouts take their images from, and the named points of the built
 * layouts (design-frame coordinates).
 */
public class LayoutManager {
	private final Map<String, TextureAtlas> atlases = new LinkedHashMap<String, TextureAtlas>();
	private final Map<String, Vector2> points = new HashMap<String, Vector2>();

	public void addAtlas(String key, TextureAtlas atlas) {
		atlases.put(key, atlas);
	}

	/** The first region of that name in the atlases, in the order they were added, or null. */
	public TextureRegion findRegion(String name) {
		for (TextureAtlas atlas : atlases.values()) {
			TextureRegion region = atlas.findRegion(name);
			if (region != null) return region;
		}
		return null;
	}

	public void addPoint(String name, float x, float y) {
		points.put(name, new Vector2(x, y));
	}

	/** The named point moved by (x, y), as a new vector; out is always null here. */
	public Vector3 createPlacement(String name, float x, float y, Vector3 out) {
		Vector2 point = points.get(name);
		return new Vector3(point.x + x, point.y + y, 0);
	}
}
