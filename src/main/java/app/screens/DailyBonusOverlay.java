/*
 * Daily bonus popup. It shows the bonus coin amount from game data and pops its panel in from zero
 * scale. On the go button or back, it credits the coins, stamps the current time as the last
 * bonus, saves and closes. Both exits run the same onBackPressed, so either path pays the bonus.
 */
package app.screens;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.brirelin.findthedoodle2.GameScreen;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameUiContract;
import com.brirelin.findthedoodle2.persistence.GameData;

import framework.BaseScreen;
import layout.UiBuilder;
import layout.UiButton;

public class DailyBonusOverlay extends BaseScreen<GameScreen> {

    public DailyBonusOverlay(GameScreen screen) {
        super("id_daily_bonus_overlay", screen, true, true, false);
        layout = UiBuilder.build("daily_bonus_overlay", getWidth(), getHeight(), skin);

        // The amount shown comes from the same getDailyBonusCoins call that onBackPressed later
        // credits.
        layout.findLabel("coins_txt").setText(getGameData().getDailyBonusCoins() + "");

        layout.findButton("bttn_db_go").setClickListener(new UiButton.ClickListener() {
            @Override
            public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
                                com.badlogic.gdx.scenes.scene2d.Actor sender) {
                onBackPressed();
            }

        });
        UiButton panel = layout;
        // The origin sits at the panel centre, rounded down to whole pixels, so scaling grows
        // outward from the middle. Scale 0 keeps the panel invisible until the action starts.
        panel.getActor().setOrigin((int) (panel.getActor().getWidth() / 2f), (int) (panel.getActor().getHeight() / 2f));
        panel.getActor().setScale(0);
        // pop-in: wait, then scale up to full size
        panel.getActor().addAction(
                Actions.sequence(
                        Actions.delay(0.5F),
                        Actions.scaleTo(1, 1, 0.6F, Interpolation.pow3In)
                )
        );

        stage.addActor(layout.getActor());
        screen.getTranslator().applyTo(layout);
    }

    private GameData getGameData() {
        return game.getGameData();
    }

    @Override
    public void onBackPressed() {
        GameAssets.getInstance().playSound(GameUiContract.GameEvent.CLICK_BUTTON);
        // Credits first, then records the time, then saves, so saveProgress writes both changes
        // before the overlay closes.
        GameAssets.commonStorage.getSto().changeCoins(getGameData().getDailyBonusCoins());
        GameAssets.commonStorage.getSto().setLastDailyBonus(System.currentTimeMillis());
        game.saveProgress();
        game.getScreenManager().closeScreen(this, true);
    }
}
