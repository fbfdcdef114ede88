package engine;

import java.util.List;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import layout.LayoutManager;
import util.KeyValue;

/**
 * Hands loaded texture atlases over to the layout manager, where layouts look their regions up.
 */
public class AtlasLoader {
	/**
	 * Registers every non-null atlas under its key. Returns true when none was null.
	 */
	public boolean loadAtlases(List<KeyValue<String, TextureAtlas>> atlases, LayoutManager manager) {
		boolean all = true;
		for (KeyValue<String, TextureAtlas> atlas : atlases) {
			if (atlas.value == null) {
				all = false;
			} else {
				manager.addAtlas(atlas.key, atlas.value);
			}
		}
		return all;
	}
}
