/*
 * Help overlay that fills four description labels with texts from the game services, turning on
 * word wrap for each. It closes itself from its back button or the back key, both through
 * onBackPressed. Opening it hides the banner and notifies the game screen that help was opened.
 * Becoming active notifies the game again. Every frame it paints the background from its own
 * DisposableBin before the base render.
 */
package app.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameUiContract;

import framework.BaseScreen;
import layout.UiBuilder;
import layout.UiButton;
import layout.UiLabel;
import util.DisposableBin;

public class HelpOverlay extends BaseScreen<com.brirelin.findthedoodle2.GameScreen> {
    /**
     * Background bin separate from BaseScreen's stage, which this field hides by name; actors go
     * on super.stage.
     */
    private DisposableBin stage;

    public HelpOverlay(com.brirelin.findthedoodle2.GameScreen screen) {
        super("id_help_screen", screen, true, true, false);

        layout = UiBuilder.build("help_screen", getWidth(), getHeight(), skin);
        UiButton button = layout.findButton("bttn_back");

        button.setClickListener(new UiButton.ClickListener() {
            @Override
            public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
                                com.badlogic.gdx.scenes.scene2d.Actor sender) {
                onBackPressed();
            }

        });

        // Wrap is set on the underlying libGDX Label before the text is set, so long descriptions
        // break into lines within the label's width.
        UiLabel timed_desc = layout.findLabel("timed_desc_txt");
        ((Label) timed_desc.getActor()).setWrap(true);
        timed_desc.setText(screen.getServices().getText("gs_help_timed_desc"));
        UiLabel nonstop_desc = layout.findLabel("nonstop_desc_txt");
        ((Label) nonstop_desc.getActor()).setWrap(true);
        nonstop_desc.setText(screen.getServices().getText("gs_help_nonstop_desc"));
        UiLabel mult_desc = layout.findLabel("mult_desc_txt");
        ((Label) mult_desc.getActor()).setWrap(true);
        mult_desc.setText(screen.getServices().getText("gs_help_multiplier_desc"));
        UiLabel diff_desc = layout.findLabel("diff_desc_txt");
        ((Label) diff_desc.getActor()).setWrap(true);
        diff_desc.setText(screen.getServices().getText("gs_help_difficulties_desc"));

        stage = new DisposableBin();
        super.stage.addActor(layout.getActor());

        screen.getTranslator().applyTo(layout);
        // The banner is hidden while help is open; nothing in this overlay turns it back on.
        screen.setBannerVisible(false);
        screen.onHelpOpened();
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
            game.onOverlayActivated();
        }
    }

    @Override
    public void onBackPressed() {
        GameAssets.getInstance().playSound(GameUiContract.GameEvent.CLICK_BUTTON);
        // Closes only this overlay through the screen manager; the back button routes here too.
        game.getScreenManager().closeScreen(this, true);
    }

    @Override
    public void dispose() {
        super.dispose();
        // The bin is released after the base screen's cleanup.
        stage.dispose();
    }
}
