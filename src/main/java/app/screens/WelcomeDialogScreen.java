package app.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.l_2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.d_2.a_2;
import com.brirelin.findthedoodle2.App;
import com.brirelin.findthedoodle2.DoodleGame;
import com.brirelin.findthedoodle2.Types.Sfx;

import base.BaseScreen;
import common.Draw;
import common.ScreenSize;
import graphics.TextureFile;
import layout.ButtonNode;
import layout.LayoutLoader;
import layout.LayoutNode;
import resources.DisposableBin;

/**
 * Welcome dialog drawn over a tinted patch that covers the whole screen.
 */
public class WelcomeDialogScreen extends BaseScreen<DoodleGame> {

	private DisposableBin disposables;
	private LayoutNode wdPpButton;
	private LayoutNode yesButton;
	private Color tint;
	private TextureFile dialogTexture;
	private l_2 dialogPatch;

	public WelcomeDialogScreen(final DoodleGame screen, String dlgFilePath, Color tint) {
		super("id_welcome_dialog_screen", screen, true, true, false);

		this.tint = tint;
		root = LayoutLoader.load("welcome_dialog", getWidth(), getHeight(), padding);

		{
			wdPpButton = root.find("wd_pp_bttn");
			wdPpButton.addListener(new ButtonNode.Listener() {
				@Override
				public void onClick(a_2 event, Actor actor) {
					App.getInstance().playSound(Sfx.CLICK_BUTTON);

					// With no share URL, the store's default page opens instead.
					String url = getGameScreen().getGameContext().getShareUrl();
					if (url != null) {
						getGameScreen().getGameContext().getStore().open(url);
					} else {
						getGameScreen().getGameContext().getStore().openDefault();
					}
				}
			});
		}

		{
			yesButton = root.find("wd_yes_bttn");
			yesButton.addListener(new ButtonNode.Listener() {
				@Override
				public void onClick(a_2 event, Actor actor) {
					App.getInstance().playSound(Sfx.CLICK_BUTTON);
					// Notifications are marked allowed before registering and before the rationale
					// is shown.
					getGameScreen().getGameContext().setNotificationsAllowed(true);
					getGameScreen().getNotifications().register(WelcomeDialogScreen.this);
					getGameScreen().showRationale(getGameScreen().getText("gs_notifications_rationale_dialog_message_suffix"));
				}
			});
		}

		setText("wd_title_txt", "welcome_dialog_title");
		setText("wd_desc_txt", "welcome_dialog_body");
		setText("wd_pp_bttn_lbl_txt", "welcome_dialog_pp_button_label");
		setText("wd_yes_bttn_lbl_txt", "welcome_dialog_yes_button_label");

		stage.M(root.getActor());

		// Centres the dialog, e.g. a 600-wide root on an 800-wide screen gets x = 100.
		root.getActor().setPosition((ScreenSize.WIDTH - root.getActor().getWidth()) / 2.0f,
				(ScreenSize.HEIGHT - root.getActor().getHeight()) / 2.0f);

		disposables = new DisposableBin();

		screen.getDialogStack().push(root);

		layoutDialog();

		// dialogPatch must be set before the first render, which draws it.
		dialogTexture = new TextureFile(dlgFilePath);
		dialogPatch = new l_2(dialogTexture, 1, 1, 1, 1);
	}

	@Override
	public void render() {
		batch.B();
		// The fill starts half a screen and the padding beyond the left and bottom edges. With the
		// width added, it overshoots the right and top edges too, so the tint covers any visible
		// margin. A null padding counts as 0.
		Draw.fillRect(batch, dialogPatch,
				-getWidth()/2.0f-(padding != null ? padding.left() : 0.0f),
				-getHeight()/2.0f-(padding != null ? padding.bottom() : 0.0f),
				ScreenSize.WIDTH + getWidth() + (padding != null ? padding.right() : 0.0f),
				ScreenSize.HEIGHT + getHeight() + (padding != null ? padding.top() : 0.0f),
				tint, tint, true);
		batch.e();

		super.render();
	}

	@Override
	public void onBackPressed() {

		// Back does not close this dialog; it only plays the WRONG sound.
		App.getInstance().playSound(Sfx.WRONG);
	}

}
