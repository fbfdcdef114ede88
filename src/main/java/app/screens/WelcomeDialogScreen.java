/*
 * Shows a welcome dialog built from the "welcome_dialog" layout and centered in ScreenSize. The
 * privacy button opens the services' privacy URL, or the store page when that URL is null. The yes
 * button allows notifications, registers this screen with the notification system and shows a
 * rationale message. render() first fills past the screen edges with one tinted texel of the
 * texture loaded from dlgFilePath, then lets the base class draw. The screen owns that texture and
 * disposes it.
 */
package app.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameScreen;
import com.brirelin.findthedoodle2.GameUiContract.GameEvent;

import framework.BaseScreen;
import common.Draw;
import assets.ScreenSize;
import com.badlogic.gdx.graphics.Texture;
import layout.UiButton;
import layout.UiBuilder;
import layout.UiGroup;
import util.DisposableBin;

public class WelcomeDialogScreen extends BaseScreen<GameScreen> {

	private DisposableBin disposables;
	private UiGroup wdPpButton;
	private UiGroup yesButton;
	/**
	 * Applied to both color arguments of Draw.fillRect, so the backdrop has a single flat tint.
	 */
	private Color tint;
	private Texture dialogTexture;
	private TextureRegion dialogPatch;

	public WelcomeDialogScreen(final GameScreen screen, String dlgFilePath, Color tint) {
		super("id_welcome_dialog_screen", screen, true, true, false);

		this.tint = tint;
		layout = UiBuilder.build("welcome_dialog", getWidth(), getHeight(), skin);

		{
			wdPpButton = layout.findGroup("wd_pp_bttn");
			wdPpButton.setClickListener(new UiButton.ClickListener() {
				@Override
				public void onClick(ChangeEvent event, Actor actor) {
					GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);

					String url = getGame().getServices().getPrivacyUrl2();
					// A null privacy URL falls back to opening the store page.
					if (url != null) {
						getGame().getServices().getLinks().openUrl(url);
					} else {
						getGame().getServices().getLinks().openStorePage();
					}
				}
			});
		}

		{
			yesButton = layout.findGroup("wd_yes_bttn");
			yesButton.setClickListener(new UiButton.ClickListener() {
				@Override
				public void onClick(ChangeEvent event, Actor actor) {
					GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);
					getGame().getServices().setNotificationsAllowed(true);
					getGame().getNotifications().register(WelcomeDialogScreen.this);
					getGame().showRationale(getGame().getText("gs_notifications_rationale_dialog_message_suffix"));
				}
			});
		}

		setText("wd_title_txt", "welcome_dialog_title");
		setText("wd_desc_txt", "welcome_dialog_body");
		setText("wd_pp_bttn_lbl_txt", "welcome_dialog_pp_button_label");
		setText("wd_yes_bttn_lbl_txt", "welcome_dialog_yes_button_label");

		stage.addActor(layout.getActor());

		// Centers the dialog: for example, ScreenSize.width 1280 and actor width 800 give x = 240.
		layout.getActor().setPosition((ScreenSize.width - layout.getActor().getWidth()) / 2.0f,
				(ScreenSize.height - layout.getActor().getHeight()) / 2.0f);

		disposables = new DisposableBin();

		screen.getTranslator().applyTo(layout);

		refreshLayout();

		dialogTexture = new Texture(dlgFilePath);
		// A single texel at (1, 1) of the loaded texture is stretched by fillRect into the full
		// backdrop.
		dialogPatch = new TextureRegion(dialogTexture, 1, 1, 1, 1);
	}

	@Override
	public void render() {
		batch.begin();
		// The rectangle starts half the screen size beyond the origin and spans ScreenSize plus
		// the full screen size, so it covers past every edge. A null padding counts as zero.
		Draw.fillRect(batch, dialogPatch,
				-getWidth()/2.0f-(padding != null ? padding.left() : 0.0f),
				-getHeight()/2.0f-(padding != null ? padding.bottom() : 0.0f),
				ScreenSize.width + getWidth() + (padding != null ? padding.right() : 0.0f),
				ScreenSize.height + getHeight() + (padding != null ? padding.top() : 0.0f),
				tint, tint, true);
		batch.end();

		super.render();
	}

	@Override
	public void dispose() {
		super.dispose();
		disposables.dispose();
		// The texture was created in the constructor, so this screen must release it here.
		dialogTexture.dispose();
	}

	@Override
	public void onBackPressed() {

		// Back never closes this dialog; it only plays the wrong-action sound.
		GameAssets.getInstance().playSound(GameEvent.WRONG);
	}

}
