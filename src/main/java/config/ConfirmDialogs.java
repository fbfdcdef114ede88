package config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.brirelin.findthedoodle2.GameAssets;

import app.events.Dialogs;
import assets.ScreenSize;

/**
 * The game's yes/no dialog, a scene2d Dialog in the UI skin drawn above every screen. While one is
 * open it takes all input; Back and Escape answer no. The callbacks run on the GL thread.
 */
public class ConfirmDialogs implements Dialogs {
	private final BaseGameScreen<?, ?, ?> game;
	private final InputProcessor input = new DialogInput();
	private Stage stage;
	private int open;

	public ConfirmDialogs(BaseGameScreen<?, ?, ?> game) {
		this.game = game;
	}

	@Override
	public void showConfirm(final String title, final String message, final Runnable onYes, final Runnable onNo,
			final String yesLabel, final String noLabel) {
		game.runOnGlThread(new Runnable() {
			@Override
			public void run() {
				build(title, message, onYes, onNo, yesLabel, noLabel);
			}
		});
	}

	private void build(String title, String message, final Runnable onYes, final Runnable onNo, String yesLabel, String noLabel) {
		Skin skin = GameAssets.getInstance().getUiSkin();
		Dialog dialog = new Dialog(title, skin) {
			@Override
			protected void result(Object answer) {
				open--;
				Runnable callback = Boolean.TRUE.equals(answer) ? onYes : onNo;
				if (callback != null) {
					callback.run();
				}
			}
		};
		dialog.setModal(true);
		dialog.setMovable(false);
		// The title sits inside the window, centred above the message.
		dialog.getTitleLabel().setAlignment(Align.center);
		dialog.pad(20);
		dialog.padTop(dialog.getTitleLabel().getPrefHeight() + 30);
		Label text = new Label(message, skin);
		text.setWrap(true);
		text.setAlignment(Align.center);
		dialog.getContentTable().add(text).width(ScreenSize.width * 0.75f).pad(30);
		dialog.button(yesLabel, Boolean.TRUE);
		dialog.button(noLabel, Boolean.FALSE);
		dialog.key(Keys.BACK, Boolean.FALSE);
		dialog.key(Keys.ESCAPE, Boolean.FALSE);
		open++;
		dialog.show(getStage());
	}

	/** True while a dialog waits for an answer. */
	public boolean isShowing() {
		return open > 0;
	}

	/** The input that goes before the screens': all of it while a dialog is open, none otherwise. */
	public InputProcessor getInput() {
		return input;
	}

	public void render(float delta) {
		if (stage == null) return;
		stage.getViewport().apply();
		stage.act(delta);
		stage.draw();
	}

	public void resize(int width, int height) {
		if (stage != null) {
			stage.getViewport().update(width, height, true);
		}
	}

	public void dispose() {
		if (stage != null) {
			stage.dispose();
			stage = null;
		}
	}

	private Stage getStage() {
		if (stage == null) {
			stage = new Stage(new ExtendViewport(ScreenSize.width, ScreenSize.height));
			stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		}
		return stage;
	}

	private class DialogInput extends InputAdapter {
		@Override
		public boolean keyDown(int keycode) {
			if (!isShowing()) return false;
			stage.keyDown(keycode);
			return true;
		}

		@Override
		public boolean keyUp(int keycode) {
			if (!isShowing()) return false;
			stage.keyUp(keycode);
			return true;
		}

		@Override
		public boolean keyTyped(char character) {
			if (!isShowing()) return false;
			stage.keyTyped(character);
			return true;
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			if (!isShowing()) return false;
			stage.touchDown(screenX, screenY, pointer, button);
			return true;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			// A touch that began on the dialog ends there even when the answer closed it.
			if (stage == null) return false;
			return stage.touchUp(screenX, screenY, pointer, button) || isShowing();
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			if (!isShowing()) return false;
			stage.touchDragged(screenX, screenY, pointer);
			return true;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			if (!isShowing()) return false;
			stage.mouseMoved(screenX, screenY);
			return true;
		}

		@Override
		public boolean scrolled(float amountX, float amountY) {
			if (!isShowing()) return false;
			stage.scrolled(amountX, amountY);
			return true;
		}
	}
}
