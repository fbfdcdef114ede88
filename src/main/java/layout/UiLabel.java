package layout;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A text element; its actor is a scene2d Label. The key, if any, is filled in by the localizer.
 */
public class UiLabel extends UiButton {
	private final String key;

	public UiLabel(String name, Label label, String key) {
		super(name, label);
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setText(CharSequence text) {
		((Label) actor).setText(text);
	}
}
