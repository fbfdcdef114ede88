package layout;

import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.brirelin.findthedoodle2.GameAssets;

import assets.Assets;

/**
 * Builds element trees from data/layouts/&lt;name&gt;.json. Units are the 1080x1920 design frame;
 * each element's x, y is its bottom-left corner in its parent.
 */
public class UiBuilder {
	/** Builder switch kept for the game object, which turns it off; nothing depends on it. */
	public static boolean enabled = true;

	private static final Map<String, JsonValue> cache = new HashMap<String, JsonValue>();

	/**
	 * Builds a screen layout. The root size comes from the file (1080x1920 by default); the
	 * named points of the file are registered in the layout manager.
	 */
	public static UiGroup build(String name, float width, float height, Skin skin) {
		JsonValue data = load(name);
		UiGroup root = new UiGroup(name, new Group());
		root.setBounds(0, 0, data.getFloat("w", 1080), data.getFloat("h", 1920));
		JsonValue points = data.get("points");
		if (points != null) {
			for (JsonValue p = points.child; p != null; p = p.next) {
				GameAssets.getInstance().getLayoutManager().addPoint(p.name, p.getFloat(0), p.getFloat(1));
			}
		}
		addChildren(root, data, skin, null);
		return root;
	}

	/** Builds a standalone item (a list row, for example) with the UI skin, showing state index. */
	public static UiGroup buildItem(String name, int index) {
		UiGroup item = build(name, 0, 0, GameAssets.getInstance().getUiSkin());
		item.setState(index);
		return item;
	}

	private static JsonValue load(String name) {
		JsonValue data = cache.get(name);
		if (data == null) {
			data = new JsonReader().parse(Gdx.files.internal("data/layouts/" + name + ".json"));
			cache.put(name, data);
		}
		return data;
	}

	private static void addChildren(UiGroup group, JsonValue data, Skin skin, String copy) {
		JsonValue children = data.get("children");
		if (children != null) {
			for (JsonValue child = children.child; child != null; child = child.next) {
				JsonValue at = child.get("at");
				if (at == null) {
					group.add(create(child, child.getFloat("x", 0), child.getFloat("y", 0), skin, copy));
				} else {
					// One copy per position, in order; '#' in names and texts inside it becomes 1..n.
					int i = 1;
					for (JsonValue pos = at.child; pos != null; pos = pos.next, i++) {
						group.add(create(child, pos.getFloat(0), pos.getFloat(1), skin, String.valueOf(i)));
					}
				}
			}
		}
		group.setState(0);
		// Initial visibility from the data wins over the state shown at build time.
		for (int i = 0; i < group.getChildCount(); i++) {
			UiButton child = group.getChild(i);
			if (child.hiddenAtStart) child.setVisible(false);
		}
	}

	private static UiButton create(JsonValue data, float x, float y, Skin skin, String copy) {
		String name = copied(data.getString("name", null), copy);
		String type = data.getString("type", "group");
		Color color = data.has("color") ? Color.valueOf(data.getString("color")) : null;
		UiButton element;
		if ("label".equals(type)) {
			BitmapFont bitmapFont = Assets.getInstance().getFont(data.getString("font", "white_52"));
			Label label = new Label(copied(data.getString("text", ""), copy), new Label.LabelStyle(bitmapFont, color != null ? color : Color.WHITE));
			label.setAlignment(align(data.getString("align", "center")));
			label.setWrap(data.getBoolean("wrap", false));
			element = new UiLabel(name, label, data.getString("key", null));
		} else if ("image".equals(type)) {
			Image image = new Image(drawable(data.getString("region", null), skin), Scaling.stretch);
			if (color != null) image.setColor(color);
			element = new UiImage(name, image);
		} else {
			UiGroup group = new UiGroup(name, new Group());
			if (color != null) group.getActor().setColor(color);
			element = group;
		}
		element.setBounds(x, y, data.getFloat("w", 0), data.getFloat("h", 0));
		element.state = data.getInt("state", -1);
		element.hiddenAtStart = !data.getBoolean("visible", true);
		if (element instanceof UiGroup) addChildren((UiGroup) element, data, skin, copy);
		return element;
	}

	private static String copied(String value, String copy) {
		return value == null || copy == null ? value : value.replace("#", copy);
	}

	/** A region from the layout manager's atlases, else from the skin; null when neither has it. */
	private static Drawable drawable(String region, Skin skin) {
		if (region == null) return null;
		TextureRegion found = GameAssets.getInstance().getLayoutManager().findRegion(region);
		if (found != null) return new TextureRegionDrawable(found);
		try {
			return skin.getDrawable(region);
		} catch (GdxRuntimeException missing) {
			Gdx.app.error("UiBuilder", "no region " + region);
		}
		return null;
	}

	/** "left", "center" or "right", optionally with "top" or "bottom", e.g. "top-left". */
	private static int align(String value) {
		int align = 0;
		if (value.contains("left")) align |= Align.left;
		if (value.contains("right")) align |= Align.right;
		if (value.contains("top")) align |= Align.top;
		if (value.contains("bottom")) align |= Align.bottom;
		return align == 0 ? Align.center : align;
	}
}
