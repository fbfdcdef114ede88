package util;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/** The screens' shape renderer for their filled backgrounds; disposed with the screen. */
public class DisposableBin extends ShapeRenderer {
}
