package app.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.d_2.a_2;
import com.brirelin.findthedoodle2.App;
import com.brirelin.findthedoodle2.DoodleGame;
import com.brirelin.findthedoodle2.Types.Difficulty;
import com.brirelin.findthedoodle2.Types.MapMode;
import com.brirelin.findthedoodle2.Types.Sfx;

import base.BaseScreen;
import base.ScreenManager;
import layout.ButtonNode;
import layout.LayoutLoader;
import layout.LayoutNode;
import resources.DisposableBin;

/**
 * Settings screen. Every change is written to common storage first, and screen.restoreState() runs
 * after it so the game sees the new value.
 */
public class SettingsScreen extends BaseScreen<DoodleGame> {

	public static String getResetMessage(DoodleGame screen) {
		return screen.getGameContext().translate("gs_reset_dlg_message");
	}

	public static String getResetTitle(DoodleGame screen) {
		return screen.getGameContext().translate("gs_Reset");
	}

	private DisposableBin disposables;

	public SettingsScreen(final DoodleGame screen, final boolean returnToGame) {
		super("id_settings_screen", screen, true, true, false);

		root = LayoutLoader.load("settings_screen", getWidth(), getHeight(), padding);

		{
			ButtonNode bttn = root.find("bttn_settings_reset");
			bttn.addListener(new ButtonNode.Listener() {
				@Override
				public void onClick(a_2 event, Actor actor) {
					App.getInstance().playSound(Sfx.CLICK_BUTTON);
					screen.getGameContext().getDialogs().showConfirm(getResetTitle(screen), getResetMessage(screen), new Runnable() {
						@Override
						public void run() {
							// Storage is reset before restoreState() so the restore reads the
							// reset values, not the old ones.
							App.commonStorage.getSto().reset();
							screen.restoreState();

							// Only when opened from a game does a reset also leave for the map
							// screen. Otherwise the settings screen stays open.
							if (returnToGame) {
								App.getInstance().playSound(Sfx.CLICK_BUTTON);
								screen.getScreens().show(new MapScreen(screen, MapMode.STAY, -1),
										ScreenManager.Kind.REGULAR, ScreenManager.Transition.TRANSITION_LEFT);
							}
						}
					}, null, screen.getGameContext().translate("yes"), screen.getGameContext().translate("no"));
				}
			});
		}

		{
			LayoutNode root = this.root.find("bttn_settings_sound");
			final LayoutNode state = root.find("state");

			// Frame 0 means sound on and frame 1 means off, the same mapping the toggle uses
			// below.
			if (!App.commonStorage.getSto().isSoundOn()) state.setFrame(1);

			root.addListener(new ButtonNode.Listener() {
				@Override
				public void onClick(a_2 event, Actor actor) {
					App.getInstance().playSoundLooping(Sfx.CLICK_BUTTON, false);

					// The new value is taken from storage, not from the shown frame, so the button
					// cannot drift from the stored setting.
					boolean isSoundOn = !App.commonStorage.getSto().isSoundOn();
					App.commonStorage.getSto().setSoundOn(isSoundOn);
					screen.restoreState();

					state.setFrame(isSoundOn ? 0 : 1);

					screen.getDialogStack().push(SettingsScreen.this.root);
				}
			});
		}

		{
			ButtonNode bttn = root.find("bttn_settings_diff");
			ButtonNode bttnMin = root.find("bttn_diff_min");
			ButtonNode bttnPlus = root.find("bttn_diff_plus");

			bttnMin.addListener(new ButtonNode.Listener() {
				@Override
				public void onClick(a_2 event, Actor actor) {

					App.getInstance().playSoundLooping(Sfx.CLICK_BUTTON, false);
					int id = App.commonStorage.getSto().getDifficulty().getId();
					id--;
					// NORMAL is passed as the fallback for an id with no matching difficulty.
					// updateDifficultyButtons disables this button at PRIMITIVE.
					App.commonStorage.getSto().setDifficulty(Difficulty.fromId(id,
							Difficulty.NORMAL));
					screen.restoreState();
					updateDifficultyButtons();

					screen.getDialogStack().push(SettingsScreen.this.root);
				}
			});

			bttnPlus.addListener(new ButtonNode.Listener() {
				@Override
				public void onClick(a_2 event, Actor actor) {

					App.getInstance().playSoundLooping(Sfx.CLICK_BUTTON, false);
					int id = App.commonStorage.getSto().getDifficulty().getId();
					id++;
					// The plus button is disabled at UNREAL by updateDifficultyButtons.
					App.commonStorage.getSto().setDifficulty(Difficulty.fromId(id,
							Difficulty.NORMAL));
					screen.restoreState();
					updateDifficultyButtons();

					screen.getDialogStack().push(SettingsScreen.this.root);
				}
			});

			bttn.addListener(new ButtonNode.Listener() {

				@Override
				public void onClick(a_2 event, Actor actor) {
					App.getInstance().playSoundLooping(Sfx.CLICK_BUTTON, false);
					// cycles back to the lowest difficulty after the highest one
					int id = App.commonStorage.getSto().getDifficulty().getId() + 1;
					// The wrap relies on ids being contiguous from PRIMITIVE to UNREAL. A gap
					// would land on NORMAL through the fallback.
					if (id > Difficulty.UNREAL.getId()) id = Difficulty.PRIMITIVE.getId();
					App.commonStorage.getSto().setDifficulty(Difficulty.fromId(id,
							Difficulty.NORMAL));
					screen.restoreState();
					updateDifficultyButtons();

					screen.getDialogStack().push(SettingsScreen.this.root);
				}
			});

			// Sets the initial frame and button states from the stored difficulty before the
			// screen is first shown.
			updateDifficultyButtons();
		}

		{
			ButtonNode bttn = root.find("bttn_settings_menu");
			bttn.addListener(new ButtonNode.Listener() {
				@Override
				public void onClick(a_2 event, Actor actor) {
					onBackPressed();
				}
			});
		}

		// Must exist before the first render, which hands it to drawBackground. It is released in
		// dispose().
		disposables = new DisposableBin();

		stage.M(root.getActor());

		screen.getDialogStack().push(root);
		screen.setAdsEnabled(true);
		showPromo("promo_banner");
		screen.showAds();
	}

	/**
	 * Syncs the difficulty frame and the enabled state of the minus and plus buttons with storage.
	 * Call it after every difficulty change.
	 */
	private void updateDifficultyButtons() {
		LayoutNode bttn = root.find("bttn_settings_diff");
		ButtonNode bttnMin = root.find("bttn_diff_min");
		ButtonNode bttnPlus = root.find("bttn_diff_plus");
		LayoutNode state = bttn.find("state");
		Difficulty difficulty = App.commonStorage.getSto().getDifficulty();

		state.setFrame(mapDifficultyIndex(difficulty.getId()));
		bttnMin.setEnabled(difficulty != Difficulty.PRIMITIVE);
		bttnPlus.setEnabled(difficulty != Difficulty.UNREAL);
	}

	/**
	 * Layout frames are offset by 2 from difficulty ids, e.g. id 0 gives frame 2 and id -2 gives
	 * frame 0.
	 */
	private int mapDifficultyIndex(int id) {
		return id + 2;
	}

	@Override
	public void render() {
		GameScreen.drawBackground(disposables, stage, getWidth());

		super.render();
	}

	@Override
	public void setActive(boolean isActive) {
		super.setActive(isActive);

		if (isActive) {
			game.closeAdOverlay();
		}
	}

	@Override
	public void onBackPressed() {
		App.getInstance().playSound(Sfx.CLICK_BUTTON);
		game.getScreens().close(this, true);
	}

	@Override
	public void dispose() {
		super.dispose();

		disposables.dispose();
	}
}
