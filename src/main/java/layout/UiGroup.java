package layout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A container element: layout roots, items, buttons and state holders.
 */
public class UiGroup extends UiButton {
	private final List<UiButton> children = new ArrayList<UiButton>();

	public UiGroup(String name, Group group) {
		super(name, group);
	}

	public void add(UiButton child) {
		children.add(child);
		((Group) actor).addActor(child.getActor());
	}

	public UiButton getChild(int index) {
		return children.get(index);
	}

	public int getChildCount() {
		return children.size();
	}

	/** The first descendant of that name, depth first, or null. */
	public UiButton findButton(String name) {
		for (UiButton child : children) {
			if (name.equals(child.getName())) return child;
			if (child instanceof UiGroup) {
				UiButton found = ((UiGroup) child).findButton(name);
				if (found != null) return found;
			}
		}
		return null;
	}

	public UiGroup findGroup(String name) {
		return (UiGroup) findButton(name);
	}

	/** The first descendant label of that name, or null. */
	public UiLabel findLabel(String name) {
		for (UiButton child : children) {
			if (child instanceof UiLabel && name.equals(child.getName())) return (UiLabel) child;
			if (child instanceof UiGroup) {
				UiLabel found = ((UiGroup) child).findLabel(name);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Shows the direct children tagged with state n and hides those tagged with another state.
	 * Untagged children are left alone.
	 */
	public void setState(int n) {
		for (UiButton child : children) {
			if (child.state >= 0) child.setVisible(child.state == n);
		}
	}

	/** Sets the text of every descendant label that has a text key to tr(key). */
	public void applyTexts(Function<String, String> tr) {
		for (UiButton child : children) {
			if (child instanceof UiLabel) {
				UiLabel label = (UiLabel) child;
				if (label.getKey() != null) label.setText(tr.apply(label.getKey()));
			} else if (child instanceof UiGroup) {
				((UiGroup) child).applyTexts(tr);
			}
		}
	}
}
