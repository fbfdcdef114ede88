/*
 * Builds the settings screen from the "settings_screen" layout and wires its reset, sound,
 * difficulty and menu buttons. Each handler changes the shared storage object reached through
 * GameAssets.commonStorage.getSto(), calls screen.saveProgress() so the change is persisted, and
 * reapplies the translator to the layout. All three difficulty controls end in
 * updateDifficultyButtons, which reads the stored difficulty back to set the selector state and
 * enable or disable the minus and plus buttons. The disposables bin is created in the constructor,
 * used by the background drawing in every render, and released in dispose.
 */
package app.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameUiContract.Difficulty;
import com.brirelin.findthedoodle2.GameUiContract.NextStep;
import com.brirelin.findthedoodle2.GameUiContract.GameEvent;

import framework.BaseScreen;
import app.framework.ScreenTransitions;
import layout.UiButton;
import layout.UiBuilder;
import layout.UiGroup;
import util.DisposableBin;

public class SettingsScreen extends BaseScreen<com.brirelin.findthedoodle2.GameScreen> {

	/**
	 * Looks up the confirm dialog's body text through the screen's services; the reset handler
	 * uses it as the dialog message.
	 */
	public static String getResetMessage(com.brirelin.findthedoodle2.GameScreen screen) {
		return screen.getServices().getText("gs_reset_dlg_message");
	}

	public static String getResetTitle(com.brirelin.findthedoodle2.GameScreen screen) {
		return screen.getServices().getText("gs_Reset");
	}

	/**
	 * Collects resources created by GameScreen.drawBackground during render(); it is released in
	 * dispose(), after the base class.
	 */
	private DisposableBin disposables;

	public SettingsScreen(final com.brirelin.findthedoodle2.GameScreen screen, final boolean returnToGame) {
		super("id_settings_screen", screen, true, true, false);

		// Every later findButton/findGroup lookup depends on ids that exist in the
		// "settings_screen" layout built here at the screen's full size.
		layout = UiBuilder.build("settings_screen", getWidth(), getHeight(), skin);

		{
			UiButton bttn = layout.findButton("bttn_settings_reset");
			bttn.setClickListener(new UiButton.ClickListener() {
				@Override
				public void onClick(ChangeEvent event, Actor actor) {
					GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);
					// Nothing is reset on click. The Runnable runs only when the player confirms,
					// and it resets storage and saves. When returnToGame is set, it also replaces
					// this screen with the map screen.
					screen.getServices().getDialogs().showConfirm(getResetTitle(screen), getResetMessage(screen), new Runnable() {
						@Override
						public void run() {
							GameAssets.commonStorage.getSto().reset();
							// Saving right after reset() persists the cleared storage, not just
							// the in-memory state.
							screen.saveProgress();

							if (returnToGame) {
								GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);
								screen.getScreenManager().change(new MapScreen(screen, NextStep.STAY, -1),
										ScreenTransitions.TransitionMode.REGULAR, ScreenTransitions.TransitionDirection.TRANSITION_LEFT);
							}
						}
					}, null, screen.getServices().getText("yes"), screen.getServices().getText("no"));
				}
			});
		}

		{
			UiGroup bttn = this.layout.findGroup("bttn_settings_sound");
			final UiGroup state = bttn.findGroup("state");

			// State index 1 shows sound off and 0 shows sound on, matching the click handler. Only
			// the off case is set here, so the group's starting state stands for sound on.
			if (!GameAssets.commonStorage.getSto().isSoundOn()) state.setState(1);

			bttn.setClickListener(new UiButton.ClickListener() {
				@Override
				public void onClick(ChangeEvent event, Actor actor) {
					GameAssets.getInstance().playSoundLooping(GameEvent.CLICK_BUTTON, false);

					// Toggles by reading the stored flag, inverting it and writing it back, then
					// saves before updating the visual state.
					boolean isSoundOn = !GameAssets.commonStorage.getSto().isSoundOn();
					GameAssets.commonStorage.getSto().setSoundOn(isSoundOn);
					screen.saveProgress();

					state.setState(isSoundOn ? 0 : 1);

					screen.getTranslator().applyTo(SettingsScreen.this.layout);
				}
			});
		}

		{
			UiButton bttn = layout.findButton("bttn_settings_diff");
			UiButton bttnMin = layout.findButton("bttn_diff_min");
			UiButton bttnPlus = layout.findButton("bttn_diff_plus");

			bttnMin.setClickListener(new UiButton.ClickListener() {
				@Override
				public void onClick(ChangeEvent event, Actor actor) {

					GameAssets.getInstance().playSoundLooping(GameEvent.CLICK_BUTTON, false);
					// Decrements the stored difficulty id and maps it back through
					// Difficulty.fromId, with NORMAL passed as the default.
					// updateDifficultyButtons disables this button at PRIMITIVE.
					int id = GameAssets.commonStorage.getSto().getDifficulty().getId();
					id--;
					GameAssets.commonStorage.getSto().setDifficulty(Difficulty.fromId(id,
							Difficulty.NORMAL));
					screen.saveProgress();
					updateDifficultyButtons();

					screen.getTranslator().applyTo(SettingsScreen.this.layout);
				}
			});

			bttnPlus.setClickListener(new UiButton.ClickListener() {
				@Override
				public void onClick(ChangeEvent event, Actor actor) {

					GameAssets.getInstance().playSoundLooping(GameEvent.CLICK_BUTTON, false);
					// Mirror of the minus handler: increments the id, and the plus button is
					// disabled at UNREAL.
					int id = GameAssets.commonStorage.getSto().getDifficulty().getId();
					id++;
					GameAssets.commonStorage.getSto().setDifficulty(Difficulty.fromId(id,
							Difficulty.NORMAL));
					screen.saveProgress();
					updateDifficultyButtons();

					screen.getTranslator().applyTo(SettingsScreen.this.layout);
				}
			});

			bttn.setClickListener(new UiButton.ClickListener() {

				@Override
				public void onClick(ChangeEvent event, Actor actor) {
					GameAssets.getInstance().playSoundLooping(GameEvent.CLICK_BUTTON, false);
					// cycles back to the lowest difficulty after the highest one
					int id = GameAssets.commonStorage.getSto().getDifficulty().getId() + 1;
					// The wrap compares raw ids, so it relies on UNREAL having the highest id and
					// PRIMITIVE the lowest.
					if (id > Difficulty.UNREAL.getId()) id = Difficulty.PRIMITIVE.getId();
					GameAssets.commonStorage.getSto().setDifficulty(Difficulty.fromId(id,
							Difficulty.NORMAL));
					screen.saveProgress();
					updateDifficultyButtons();

					screen.getTranslator().applyTo(SettingsScreen.this.layout);
				}
			});

			// Syncs the selector and the minus/plus enabled flags with the stored difficulty
			// before the screen is first shown.
			updateDifficultyButtons();
		}

		{
			UiButton bttn = layout.findButton("bttn_settings_menu");
			bttn.setClickListener(new UiButton.ClickListener() {
				@Override
				public void onClick(ChangeEvent event, Actor actor) {
					onBackPressed();
				}
			});
		}

		// Must exist before the first render(), which passes it to drawBackground.
		disposables = new DisposableBin();

		stage.addActor(layout.getActor());

		screen.getTranslator().applyTo(layout);
		screen.setBannerVisible(true);
		addBanner("promo_banner");
		// Called last, once the layout is on the stage, translated and the banner is added.
		screen.onScreenReady();
	}

	/**
	 * Re-reads the difficulty from storage rather than taking it as a parameter, so it always
	 * shows what was saved. It runs at construction and after every difficulty change.
	 */
	private void updateDifficultyButtons() {
		UiGroup bttn = layout.findGroup("bttn_settings_diff");
		UiButton bttnMin = layout.findButton("bttn_diff_min");
		UiButton bttnPlus = layout.findButton("bttn_diff_plus");
		UiGroup state = bttn.findGroup("state");
		Difficulty difficulty = GameAssets.commonStorage.getSto().getDifficulty();

		state.setState(mapDifficultyIndex(difficulty.getId()));
		bttnMin.setEnabled(difficulty != Difficulty.PRIMITIVE);
		bttnPlus.setEnabled(difficulty != Difficulty.UNREAL);
	}

	private int mapDifficultyIndex(int id) {
		// Shifts a difficulty id into the selector's state index; for example, id 0 selects state
		// 2 and id -2 selects state 0.
		return id + 2;
	}

	@Override
	public void render() {
		// The background is drawn before super.render(), so whatever the base class draws lands on
		// top of it.
		GameScreen.drawBackground(disposables, stage, getWidth());

		super.render();
	}

	@Override
	public void setActive(boolean isActive) {
		super.setActive(isActive);

		if (isActive) {
			// Only activation notifies the game; deactivation just goes to the base class.
			game.onOverlayActivated();
		}
	}

	@Override
	public void onBackPressed() {
		GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);
		game.getScreenManager().closeScreen(this, true);
	}

	@Override
	public void dispose() {
		super.dispose();

		// Released after super.dispose(), mirroring the order used elsewhere in these screens.
		disposables.dispose();
	}
}
