/*
 * Overlay whose update adds each frame's delta and returns true at two seconds, which makes
 * ScreenTransitions remove and dispose it. The sprite batch, shape renderer and viewport are built
 * on the first render call, so a toast that is never drawn allocates no GL resources.
 */
package app.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import assets.ScreenSize;
import config.BaseGameScreen;
import scene.Overlay;

/**
 * A short message shown for about two seconds near the bottom of the screen, over a dark box,
 * with the game's font. It fades out during its last 0.3 s. The name only identifies the call.
 */
public class ToastMessage<G extends BaseGameScreen<?, ?, ?>> extends Overlay {
	private static final float DURATION = 2f, FADE = 0.3f, MARGIN = 30f;

	private final G game;
	private final String text;
	private float time;
	private SpriteBatch batch;
	private ShapeRenderer shapes;
	private ExtendViewport viewport;

	public ToastMessage(G game, String name, String text) {
		this.game = game;
		this.text = text;
	}

	@Override
	public boolean update(float delta) {
		time += delta;
		return time >= DURATION;
	}

	@Override
	public void render() {
		if (batch == null) {
			batch = new SpriteBatch();
			shapes = new ShapeRenderer();
			viewport = new ExtendViewport(ScreenSize.width, ScreenSize.height);
		}
		// Updating every frame with a centered camera follows window size changes, since
		// ScreenTransitions.resize reaches only stack entries and never overlays.
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		viewport.apply(true);
		// Example: at time 1.85, (2 - 1.85) / 0.3 = 0.5 alpha; before 1.7 s the ratio exceeds 1
		// and is clamped to full opacity.
		float alpha = Math.min(1f, (DURATION - time) / FADE);
		if (alpha <= 0) return;

		BitmapFont font = game.getFont();
		float width = viewport.getWorldWidth();
		float wrapWidth = width * 0.8f;
		GlyphLayout layout = new GlyphLayout(font, text, Color.WHITE, wrapWidth, Align.center, true);
		float x = (width - wrapWidth) / 2f;
		float y = viewport.getWorldHeight() * 0.2f;

		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		shapes.setProjectionMatrix(viewport.getCamera().combined);
		shapes.begin(ShapeRenderer.ShapeType.Filled);
		shapes.setColor(0, 0, 0, 0.75f * alpha);
		// font.draw treats y as the top of the text, so the box starts layout.height below it and
		// is padded by MARGIN on every side.
		shapes.rect(x - MARGIN, y - layout.height - MARGIN, wrapWidth + 2 * MARGIN, layout.height + 2 * MARGIN);
		shapes.end();

		batch.setProjectionMatrix(viewport.getCamera().combined);
		batch.begin();
		font.setColor(1, 1, 1, alpha);
		font.draw(batch, text, x, y, wrapWidth, Align.center, true);
		// Reset so the shared game font keeps no faded alpha for later draws.
		font.setColor(Color.WHITE);
		batch.end();
	}

	@Override
	public void dispose() {
		// batch and shapes are created together, so one null check covers both when render never
		// ran.
		if (batch != null) {
			batch.dispose();
			shapes.dispose();
		}
	}
}
