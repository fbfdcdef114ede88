/*
 * Full-screen countdown overlay: it dims everything behind it, shows a whole-second counter from 3
 * down to 0, and lets a tap jump straight to 0. Each update advances elapsed and refreshes the
 * label. Once the counter reads 0, the update runs the onFinish callback once. On later updates,
 * with no callback left, it counts idleTime for about two seconds and then closes itself through
 * the screen manager. The finished flag stops all countdown work after that close request. The
 * white texture is created in the constructor and released in dispose.
 */
package app.screens;

import com.badlogic.gdx.graphics.Color;

import com.brirelin.findthedoodle2.GameScreen;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameUiContract;

import assets.ScreenSize;
import common.Draw;
import framework.BaseScreen;
import layout.UiBuilder;
import layout.UiButton;
import layout.UiLabel;

public class CommercialBreakOverlay extends BaseScreen<GameScreen> {
    /**
     * Set just before the close request; update then skips all countdown work.
     */
    private boolean finished = false;

    private UiLabel timerLabel;

    private com.badlogic.gdx.graphics.Texture whiteTexture;
    private com.badlogic.gdx.graphics.g2d.TextureRegion squareRegion;

    Color dimColor = new Color(0, 0, 0, 0.92F);
    /**
     * Cleared before it runs, so the callback fires at most once.
     */
    Runnable onFinish;
    /**
     * Seconds counted toward the 3.99 limit; a tap adds 3.99 at once.
     */
    private float elapsed;
    /**
     * Seconds spent at 0 with no callback pending; the overlay closes once this passes 1.99.
     */
    private float idleTime;

    public CommercialBreakOverlay(GameScreen screen, Runnable onFinish) {
        super("id_commercial_break_screen", screen, true, true, false);
        this.onFinish = onFinish;

        layout = UiBuilder.build("commercial_break_screen", getWidth(), getHeight(), skin);
        timerLabel = layout.findLabel("timer_txt");

        // The tap target is the group "rect". Adding 3.99 to elapsed pushes 3.99 - elapsed to zero
        // or below, so the next update reads 0 remaining.
        layout.findGroup("rect").setClickListener(new UiButton.ClickListener() {
            @Override
            public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
                                com.badlogic.gdx.scenes.scene2d.Actor sender) {
                GameAssets.getInstance().playSound(GameUiContract.GameEvent.CLICK_BUTTON);
                // a tap skips the rest of the countdown
                CommercialBreakOverlay.this.elapsed += 3.99F;
            }
        });

        screen.getTranslator().applyTo(layout);
        stage.addActor(layout.getActor());

        // Centre the built layout on the screen.
        layout.getActor().setPosition((ScreenSize.width - layout.getActor().getWidth()) / 2F,
                (ScreenSize.height - layout.getActor().getHeight()) / 2F);

        whiteTexture = new com.badlogic.gdx.graphics.Texture("data/white_square_10x10.png");
        // One-pixel region at (1,1) of the white texture, passed to Draw.fillRect as the fill for
        // the dim rectangle.
        squareRegion = new com.badlogic.gdx.graphics.g2d.TextureRegion(whiteTexture, 1, 1, 1, 1);
    }

    @Override
    public void render() {
        batch.begin();
        // Starts half a view left of and below the origin and spans the screen plus two views each
        // way, so the tint overshoots every screen edge. It is drawn before super.render, so
        // whatever that call draws lands on top.
        Draw.fillRect(batch, squareRegion, -getWidth() / 2f, -getHeight() / 2f,
                ScreenSize.width + getWidth() * 2F, ScreenSize.height + getHeight() * 2F, dimColor, dimColor, true);
        batch.end();

        super.render();
    }

    @Override
    public void update(float delta) {
        // super.update still runs after finishing; only the countdown is skipped.
        super.update(delta);
        if (finished) {
            return;
        }

        elapsed += delta;
        int remaining = getRemainingTime();
        timerLabel.setText("" + remaining);

        if (remaining <= 0) {
            if (onFinish != null) {
                Runnable finish = onFinish;
                onFinish = null;
                finish.run();
                return;
            }
            // without a pending callback the overlay closes itself after a further pause
            idleTime += delta;
            // Example: idleTime 1.5 gives (int)1.49 = 1, so the overlay keeps waiting; idleTime
            // 2.0 gives 0, so it closes.
            int after = Math.max(0, (int) (2.99F - idleTime));
            if (after <= 0) {
                finished = true;
                game.getScreenManager().closeScreen(this, true);
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The texture was made with new in the constructor, so this overlay releases it itself
        // after the base cleanup.
        whiteTexture.dispose();
    }

    private int getRemainingTime() {
        // Truncation gives 3 up to elapsed 0.99, 2 up to 1.99, 1 up to 2.99, then 0. The max keeps
        // the value from going negative after a tap.
        return Math.max(0, (int) (3.99F - elapsed));
    }
}
