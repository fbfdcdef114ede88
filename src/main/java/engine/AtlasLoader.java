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
	 * Registers every atlas under its key. The atlases are loaded already, so it returns true.
	 */
	public boolean loadAtlases(List<KeyValue<String, TextureAtlas>> atlases, LayoutManager manager) {
		for (KeyValue<String, TextureAtlas> atlas : atlases) {
			manager.addAtlas(atlas.key, atlas.value);
		}
		return true;
	}
}
