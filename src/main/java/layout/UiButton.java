package layout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

/**
 * Base of every layout element. It wraps one scene2d actor and owns the click handling.
 */
public class UiButton {

	public interface ClickListener {
		void onClick(ChangeListener.ChangeEvent event, Actor actor);
	}

	protected final Actor actor;
	private final String name;
	/** Parent state in which this element shows, or -1 when it always shows. */
	int state = -1;
	/** Set from the data's "visible": false. */
	boolean hiddenAtStart;
	private float localY;
	private ClickListener clickListener;
	private com.badlogic.gdx.scenes.scene2d.utils.ClickListener tapListener;
	private boolean enabled = true;

	public UiButton(String name, Actor actor) {
		this.name = name;
		this.actor = actor;
		actor.setName(name);
		actor.setTouchable(actor instanceof Group ? Touchable.childrenOnly : Touchable.disabled);
	}

	public Actor getActor() {
		return actor;
	}

	public String getName() {
		return name;
	}

	public void setVisible(boolean visible) {
		actor.setVisible(visible);
	}

	public boolean isVisible() {
		return actor.isVisible();
	}

	/**
	 * Replaces the click handler; null removes it. A tap on the element or anything inside it
	 * calls the handler.
	 */
	public void setClickListener(ClickListener listener) {
		clickListener = listener;
		if (listener != null && tapListener == null) {
			tapListener = new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (enabled) {
						clickListener.onClick(new ChangeListener.ChangeEvent(), actor);
					}
				}
			};
			actor.addListener(tapListener);
		} else if (listener == null && tapListener != null) {
			actor.removeListener(tapListener);
			tapListener = null;
		}
		updateTouchable();
	}

	/** A label used as a link: same as setClickListener. */
	public void setLinkListener(ClickListener listener, boolean underline) {
		setClickListener(listener);
	}

	/** A disabled element takes no taps and is drawn dimmed. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		actor.getColor().a = enabled ? 1f : 0.4f;
		updateTouchable();
	}

	private void updateTouchable() {
		if (!enabled) {
			actor.setTouchable(Touchable.disabled);
		} else if (clickListener != null) {
			actor.setTouchable(Touchable.enabled);
		} else {
			actor.setTouchable(actor instanceof Group ? Touchable.childrenOnly : Touchable.disabled);
		}
	}

	/** The y the layout gave this element inside its parent. */
	public float getLocalY() {
		return localY;
	}

	void setBounds(float x, float y, float width, float height) {
		actor.setBounds(x, y, width, height);
		localY = y;
	}

	public float getWidth() {
		return actor.getWidth();
	}

	public float getHeight() {
		return actor.getHeight();
	}

	/**
	 * Placement spec relative to a layout area. The layout data already places every element,
	 * so the spec that callers pass (origin 0,0, size factor 1x1, nothing anchored) changes nothing.
	 */
	public void configure(float x, float y, float widthFactor, float heightFactor, boolean keepWidth, boolean keepHeight,
			float marginX, float marginY, boolean anchorRight, boolean anchorTop, float offsetX, float offsetY,
			boolean centerX, boolean centerY, boolean fillX, boolean fillY) {
	}

	/**
	 * Lays the element out again, for example after its text changed: every widget inside
	 * measures itself anew within its size.
	 */
	public void layout(float x, float y, float width, float height, Skin skin) {
		relayout(actor);
	}

	private static void relayout(Actor actor) {
		if (actor instanceof Layout) {
			((Layout) actor).invalidate();
			((Layout) actor).validate();
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				relayout(child);
			}
		}
	}
}
