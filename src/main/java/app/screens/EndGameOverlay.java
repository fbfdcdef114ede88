/*
 * End-of-game results overlay with two buttons. The more-games button stacks a MoreAppsScreen
 * overlay on top. The menu button, like back, changes to the map screen sliding right. On
 * construction it shows the banner, adds a banner named promo_banner and reports the results to
 * the game screen. Each frame it paints the background from its own DisposableBin before the base
 * render.
 */
package app.screens;

import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameUiContract;

import framework.BaseScreen;
import app.framework.ScreenTransitions;
import layout.UiBuilder;
import layout.UiButton;
import util.DisposableBin;

public class EndGameOverlay extends BaseScreen<com.brirelin.findthedoodle2.GameScreen> {
    /**
     * Separate from BaseScreen's stage, which this field hides by name. Actors go on super.stage,
     * while this bin feeds drawBackground and is disposed after super.dispose.
     */
    private DisposableBin stage;

    public EndGameOverlay(com.brirelin.findthedoodle2.GameScreen screen) {
        super("id_end_game_screen", screen, true, true, false);
        layout = UiBuilder.build("end_game_screen", getWidth(), getHeight(), skin);

        layout.findButton("bttn_eg_more_games").setClickListener(new UiButton.ClickListener() {
            @Override
            public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
                                com.badlogic.gdx.scenes.scene2d.Actor sender) {
                GameAssets.getInstance().playSound(GameUiContract.GameEvent.CLICK_BUTTON);
                // Opens as an overlay, so this results screen stays beneath it.
                screen.getScreenManager().showOverlay(new MoreAppsScreen(screen), ScreenTransitions.TransitionMode.OVERLAY, true);
            }
        });

        layout.findButton("bttn_eg_menu").setClickListener(new UiButton.ClickListener() {
            @Override
            public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
                                com.badlogic.gdx.scenes.scene2d.Actor sender) {
                onBackPressed();
            }

        });
        stage = new DisposableBin();
        super.stage.addActor(layout.getActor());
        screen.getTranslator().applyTo(layout);
        screen.setBannerVisible(true);
        addBanner("promo_banner");
        screen.onResultsShown();
    }

    @Override
    public void render() {
        GameScreen.drawBackground(stage, super.stage, getWidth());

        super.render();
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (active) {
            // Lets the game screen react each time this overlay becomes active.
            game.onOverlayActivated();
        }
    }

    @Override
    public void onBackPressed() {
        GameAssets.getInstance().playSound(GameUiContract.GameEvent.CLICK_BUTTON);
        // Leaves through a screen change with STAY and -1 rather than closing the overlay.
        game.getScreenManager().change(new MapScreen(game, GameUiContract.NextStep.STAY, -1),
                ScreenTransitions.TransitionMode.REGULAR, ScreenTransitions.TransitionDirection.TRANSITION_RIGHT);
    }

    @Override
    public void dispose() {
        super.dispose();
        stage.dispose();
    }
}
