package common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Batch drawing helpers.
 */
public final class Draw {
	private static final float[] vertices = new float[20];

	private Draw() {
	}

	/**
	 * Draws region stretched over the rectangle with a colour gradient from c1 to c2: bottom to
	 * top when vertical, else left to right. Call between batch.begin() and batch.end().
	 */
	public static void fillRect(Batch batch, TextureRegion region, float x, float y, float w, float h,
			Color c1, Color c2, boolean vertical) {
		float from = c1.toFloatBits(), to = c2.toFloatBits();
		float x2 = x + w, y2 = y + h;
		// Corners in the order bottom-left, top-left, top-right, bottom-right.
		corner(0, x, y, from, region.getU(), region.getV2());
		corner(1, x, y2, vertical ? to : from, region.getU(), region.getV());
		corner(2, x2, y2, to, region.getU2(), region.getV());
		corner(3, x2, y, vertical ? from : to, region.getU2(), region.getV2());
		batch.draw(region.getTexture(), vertices, 0, vertices.length);
	}

	private static void corner(int i, float x, float y, float color, float u, float v) {
		int k = i * 5;
		vertices[k] = x;
		vertices[k + 1] = y;
		vertices[k + 2] = color;
		vertices[k + 3] = u;
		vertices[k + 4] = v;
	}
}
