package app.screens;

import com.brirelin.findthedoodle2.DoodleGame;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameUiContract;

import framework.BaseScreen;
import framework.ScreenTransitions;
import layout.UiBuilder;
import layout.UiButton;
import util.DisposableBin;

/**
 * Final results overlay. It offers more games or a return to the map, and requests the promo
 * banner.
 */
public class EndGameOverlay extends BaseScreen<DoodleGame> {
    private DisposableBin stage;

    public EndGameOverlay(DoodleGame screen) {
        super("id_end_game_screen", screen, true, true, false);
        layout = UiBuilder.build("end_game_screen", getWidth(), getHeight(), skin);

        layout.findButton("bttn_eg_more_games").setListener(new UiButton.ClickListener() {
            @Override
            public void onClick(com.badlogic.gdx.scenes.scene2d.utils.d_2.a_2 event,
                                com.badlogic.gdx.scenes.scene2d.b_2 sender) {
                GameAssets.getInstance().playSound(GameUiContract.GameEvent.CLICK_BUTTON);
                // Pushed as an overlay, so this screen stays underneath and is reactivated on
                // return.
                screen.getScreens().push(new MoreAppsScreen(screen), ScreenTransitions.TransitionMode.OVERLAY, true);
            }
        });

        layout.findButton("bttn_eg_menu").setListener(new UiButton.ClickListener() {
            @Override
            public void onClick(com.badlogic.gdx.scenes.scene2d.utils.d_2.a_2 event,
                                com.badlogic.gdx.scenes.scene2d.b_2 sender) {
                close();
            }

        });
        stage = new DisposableBin();
        root.add(layout.getActor());
        screen.getTexts().apply(layout);
        screen.setBannerEnabled(true);
        showBanner("promo_banner");
        screen.onResultsShown();
    }

    @Override
    public void render() {
        // The bin is handed to drawBackground every frame and released only in dispose.
        GameScreen.drawBackground(stage, root, getWidth());

        super.render();
    }

    @Override
    public void setActive(boolean active) {
        // Runs on every activation, including the return from the more-games overlay.
        super.setActive(active);
        if (active) {
            game.onOverlayActivated();
        }
    }

    @Override
    public void close() {
        GameAssets.getInstance().playSound(GameUiContract.GameEvent.CLICK_BUTTON);
        // Replaces the current screen with the map (STAY, no level index), sliding right.
        game.getScreens().change(new MapScreen(game, GameUiContract.NextStep.STAY, -1),
                ScreenTransitions.TransitionMode.REGULAR, ScreenTransitions.TransitionDirection.TRANSITION_RIGHT);
    }

    @Override
    public void dispose() {
        // The base screen is disposed before the background bin.
        super.dispose();
        stage.dispose();
    }
}
