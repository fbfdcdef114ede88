package app.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;

import config.BaseGameScreen;
import framework.BaseScreen;
import scene.Overlay;

/**
 * The screen stack. The top entry is updated and takes the input; every entry from the last
 * REGULAR one up to the top is drawn, then the overlay layer. Stack changes may come from inside
 * any callback: the stack changes first, callbacks run over snapshots, and removed screens are
 * disposed at the end of the frame.
 */
public class ScreenTransitions {

	public enum TransitionMode {
		REGULAR, OVERLAY
	}

	public enum TransitionDirection {
		TRANSITION_LEFT, TRANSITION_RIGHT, SNAP
	}

	public static class ScreenEntry {
		public final BaseScreen<?> screen;
		public final TransitionMode mode;

		public ScreenEntry(BaseScreen<?> screen, TransitionMode mode) {
			this.screen = screen;
			this.mode = mode;
		}
	}

	private final BaseGameScreen<?, ?, ?> game;
	private final List<ScreenEntry> entries = new ArrayList<ScreenEntry>();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final List<BaseScreen<?>> pendingDisposal = new ArrayList<BaseScreen<?>>();
	private final Set<BaseScreen<?>> shown = Collections.newSetFromMap(new IdentityHashMap<BaseScreen<?>, Boolean>());
	private final InputProcessor input = new StackInput();

	public ScreenTransitions(BaseGameScreen<?, ?, ?> game) {
		this.game = game;
	}

	public void change(BaseScreen<?> screen, TransitionMode mode, TransitionDirection direction) {
		change(screen, mode, null, direction);
	}

	/**
	 * REGULAR removes every entry and leaves screen as the only one; OVERLAY pushes it on top.
	 * Switches are instant; the name is not kept.
	 */
	public void change(BaseScreen<?> screen, TransitionMode mode, String name, TransitionDirection direction) {
		if (mode == TransitionMode.OVERLAY) {
			push(screen, mode);
			return;
		}
		List<ScreenEntry> old = new ArrayList<ScreenEntry>(entries);
		entries.clear();
		entries.add(new ScreenEntry(screen, mode));
		for (int i = old.size() - 1; i >= 0; i--) {
			BaseScreen<?> s = old.get(i).screen;
			if (s != screen) remove(s);
		}
		enter(screen);
	}

	/** Pushes screen; the old top stays drawn but gets no updates and no input. */
	public void showOverlay(BaseScreen<?> screen, TransitionMode mode, boolean animate) {
		push(screen, TransitionMode.OVERLAY);
	}

	/** Removes screen wherever it is; when it was the top, the new top is active again. */
	public void closeScreen(BaseScreen<?> screen, boolean animate) {
		int index = indexOf(screen);
		if (index < 0) return;
		boolean wasTop = index == entries.size() - 1;
		entries.remove(index);
		remove(screen);
		BaseScreen<?> top = top();
		if (wasTop && top != null && !top.isActive()) {
			top.setActive(true);
			top.onActivated(true);
		}
	}

	public ScreenEntry getTopEntry() {
		return entries.isEmpty() ? null : entries.get(entries.size() - 1);
	}

	/** Adds an overlay drawn above every screen until its update returns true. */
	public void addOverlay(Overlay overlay) {
		overlays.add(overlay);
	}

	private void push(BaseScreen<?> screen, TransitionMode mode) {
		BaseScreen<?> old = top();
		entries.add(new ScreenEntry(screen, mode));
		if (old != null && old.isActive()) old.setActive(false);
		enter(screen);
	}

	private void enter(BaseScreen<?> screen) {
		if (shown.add(screen)) screen.onShow();
		screen.onVisibilityChanged(true);
		// A callback above may already have covered or replaced the screen.
		if (top() != screen) return;
		screen.setActive(true);
		screen.onActivated(false);
		if (top() == screen) screen.onResume();
	}

	private void remove(BaseScreen<?> screen) {
		if (screen.isActive()) screen.setActive(false);
		screen.onVisibilityChanged(false);
		screen.onHide();
		pendingDisposal.add(screen);
	}

	private BaseScreen<?> top() {
		ScreenEntry entry = getTopEntry();
		return entry == null ? null : entry.screen;
	}

	private int indexOf(BaseScreen<?> screen) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).screen == screen) return i;
		}
		return -1;
	}

	/** One logic step: the top screen, then the overlay layer. */
	public void update(float delta) {
		BaseScreen<?> top = top();
		if (top != null) top.update(delta);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			if (overlay.update(delta)) {
				overlays.remove(overlay);
				overlay.dispose();
			}
		}
	}

	/** Draws the visible screens bottom up, then the overlays, then disposes removed screens. */
	public void render() {
		int first = 0;
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i).mode == TransitionMode.REGULAR) {
				first = i;
				break;
			}
		}
		List<ScreenEntry> drawn = new ArrayList<ScreenEntry>(entries.subList(first, entries.size()));
		for (ScreenEntry entry : drawn) {
			BaseScreen<?> screen = entry.screen;
			if (screen.isClearFirst()) Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			screen.getStage().getViewport().apply();
			screen.getBatch().setProjectionMatrix(screen.getStage().getCamera().combined);
			screen.render();
		}
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.render();
		}
		flushDisposals();
	}

	private void flushDisposals() {
		while (!pendingDisposal.isEmpty()) {
			BaseScreen<?> screen = pendingDisposal.remove(0);
			// A screen put back on the stack in the meantime stays alive.
			if (indexOf(screen) >= 0) continue;
			shown.remove(screen);
			screen.dispose();
		}
	}

	/** App pause: every entry from the top learns whether it is the top. */
	public void pause() {
		List<ScreenEntry> snapshot = new ArrayList<ScreenEntry>(entries);
		BaseScreen<?> top = top();
		for (int i = snapshot.size() - 1; i >= 0; i--) {
			snapshot.get(i).screen.onStackChanged(snapshot.get(i).screen == top);
		}
	}

	/** App resume: the top screen resumes. */
	public void resume() {
		BaseScreen<?> top = top();
		if (top != null) top.onResume();
	}

	public void resize(int width, int height) {
		for (ScreenEntry entry : new ArrayList<ScreenEntry>(entries)) {
			entry.screen.resize(width, height);
		}
	}

	public void dispose() {
		List<ScreenEntry> snapshot = new ArrayList<ScreenEntry>(entries);
		entries.clear();
		for (int i = snapshot.size() - 1; i >= 0; i--) {
			remove(snapshot.get(i).screen);
		}
		flushDisposals();
		for (Overlay overlay : overlays) {
			overlay.dispose();
		}
		overlays.clear();
	}

	/**
	 * The input processor to install: it feeds the top screen only, so screens below an overlay
	 * get nothing. It also makes BACK reach the game instead of closing the activity.
	 */
	public InputProcessor getInput() {
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		return input;
	}

	private Stage topStage() {
		BaseScreen<?> top = top();
		return top != null && top.isInputEnabled() ? top.getStage() : null;
	}

	private class StackInput implements InputProcessor {
		private boolean isBack(int keycode) {
			return keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE;
		}

		@Override
		public boolean keyDown(int keycode) {
			BaseScreen<?> top = top();
			if (isBack(keycode)) {
				// The game first (an ad may take BACK), then the top screen.
				if (!game.onBackPressed() && top != null && top.isBackEnabled()) top.onBackPressed();
				return true;
			}
			Stage stage = topStage();
			if (stage == null) return false;
			return stage.keyDown(keycode) || top.onKeyDown(keycode);
		}

		@Override
		public boolean keyUp(int keycode) {
			if (isBack(keycode)) return true;
			Stage stage = topStage();
			return stage != null && stage.keyUp(keycode);
		}

		@Override
		public boolean keyTyped(char character) {
			Stage stage = topStage();
			return stage != null && stage.keyTyped(character);
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			BaseScreen<?> top = top();
			Stage stage = topStage();
			if (stage == null) return false;
			// The stage first, so buttons get their clicks even where the screen takes every tap.
			return stage.touchDown(screenX, screenY, pointer, button) || top.touchDown(screenX, screenY, pointer, button);
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			Stage stage = topStage();
			return stage != null && stage.touchUp(screenX, screenY, pointer, button);
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			Stage stage = topStage();
			return stage != null && stage.touchDragged(screenX, screenY, pointer);
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			Stage stage = topStage();
			return stage != null && stage.mouseMoved(screenX, screenY);
		}

		@Override
		public boolean scrolled(float amountX, float amountY) {
			Stage stage = topStage();
			return stage != null && stage.scrolled(amountX, amountY);
		}
	}
}
