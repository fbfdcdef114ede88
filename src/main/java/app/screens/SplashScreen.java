/*
 * Runs a splash sequence driven by a StateMachine over SplashState, with this screen receiving its
 * enter, exit and per-state update callbacks. render() dispatches on the current state to either
 * draw the stage (logo states) or draw the stage plus a loading caption (loading states). onShow
 * builds a centered spinning loading image and the completion Actions, then enters LOADING. The
 * LOADING update polls GameAssets until screen assets are loaded, then goes to GOTO_MAIN_MENU once
 * more than 1.3 has elapsed in the state, stepping through LOADING_ADD when that point comes
 * earlier. The shrink-and-fade then ends in NONE, which switches to MainMenuScreen on a white
 * background. A touch skips a logo in progress, and back exits the application.
 */
package app.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameUiContract.GameEvent;

import actions.ActorActions;
import framework.BaseScreen;
import app.framework.ScreenTransitions;
import engine.Stateful;
import engine.StateMachine;
import common.Tweenable;
import common.TweenableAccessor;
import app.logging.Logger;
import com.badlogic.gdx.Gdx;
import util.DisposableBin;
import settings.SplashStates;
import settings.SplashStates.SplashState;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.Tween;

public class SplashScreen extends BaseScreen<com.brirelin.findthedoodle2.GameScreen>
		implements Stateful<SplashStates.SplashState> {

	/**
	 * Each array holds three durations for ActorActions: [0] goes to fadeIn, [1] to scaleTo and
	 * [2] to alpha. The company and ESRB skips use half of [2], and the game-logo skip uses all of
	 * it.
	 */
	public static final float[] COMPANY_LOGO_TIMING = { 0.75f, 1.75f, 0.75f };
	public static final float[] GAME_LOGO_TIMING = { 0.75f, 1.75f, 1.2f };
	public static final float[] ESRB_LOGO_TIMING = { 0.75f, 1.75f, 0.75f };

	private StateMachine<SplashStates.SplashState> stateMachine;
	DisposableBin disposables;
	/**
	 * Measured size of loadingText in the current font scale. It is filled lazily on the first
	 * drawLoadingText call and remeasured every frame while fading.
	 */
	float textWidth, textHeight;
	GlyphLayout glyphLayout = null;
	BitmapFont font = null;

	private Image companyLogo;
	private Image gameLogo;
	private Image esrbLogo;

	private Image loadingImage;
	private Action onLoadingDone, onGameLogoDone, onCompanyLogoDone,
			onEsrbLogoDone, onNoneDone;
	private TweenManager tweenManager;
	/**
	 * Ensures the sound-off warning in the LOADING update is logged at most once.
	 */
	private boolean firstLoad = true;
	/**
	 * This initializer runs after super(...) returns and before the constructor body, which
	 * prepends two more spaces when shouldShowLogo() holds. Since that method returns true, the
	 * caption ends up with four leading spaces.
	 */
	String loadingText = "  " + getGame().getServices().getText("game_loading");

	public SplashScreen(com.brirelin.findthedoodle2.GameScreen screen) {
		super(screen, true, true, false);

		if (shouldShowLogo()) {
			loadingText = "  " + loadingText;
		}

		// Registers the accessor for Tweenable with Tween's static registry; every new splash
		// screen registers it again.
		Tween.registerAccessor(Tweenable.class, new TweenableAccessor());

		tweenManager = new TweenManager();

		// Starts in NONE with this screen as the Stateful target of the machine's callbacks.
		stateMachine = new StateMachine<SplashStates.SplashState>(this, SplashStates.SplashState.NONE);
		disposables = new DisposableBin();
	}

	public void drawLoadingText(float delta) {
		stage.draw();

		batch.begin();

		// The font null check makes the GlyphLayout, font lookup and first measurement happen
		// once; later frames reuse textWidth and textHeight.
		if (font == null) {
			glyphLayout = new GlyphLayout();
			font = GameAssets.getInstance().findFontEntry("black_60").font;
			glyphLayout.setText(font, loadingText);

			textWidth = glyphLayout.width;
			textHeight = glyphLayout.height;
		}

		// Centers the caption horizontally with the same formula as the loading image. For
		// example, stage width 1000, getWidth() 0, text width 200 and left padding 0 give x = 400.
		// The y position is offset by the loading image's width.
		if (getState() == SplashStates.SplashState.LOADING
				|| getState() == SplashStates.SplashState.LOADING_ADD)
			font.draw(batch, loadingText, (stage.getWidth() - getWidth() - textWidth) / 2.0f - padding.left(),
					(stage.getHeight() - getHeight() + textHeight - loadingImage.getWidth()) / 2.f - padding.bottom());
		else if (getState() == SplashStates.SplashState.GOTO_MAIN_MENU) {
			// The font scale shrinks linearly as value = 1 - elapsed / 1.5 and is clamped at 0.05.
			// For example, elapsed 0.75 gives 0.5, and anything from 1.425 on gives 0.05.
			final float FADE_TIME = 1.5f, MAX_FADE_TIME = 1.0f;

			float elapsed = stateMachine.elapsed();
			float factor = elapsed / FADE_TIME;
			float value = 1.0f - factor * MAX_FADE_TIME;
			value = Math.max(0.05f, value);

			font.getData().setScale(value);
			// Remeasures at the new scale so the centering formula below matches the shrunken
			// text.
			glyphLayout.setText(font, loadingText);
			textWidth = glyphLayout.width;
			textHeight = glyphLayout.height;

			font.draw(batch, loadingText, (stage.getWidth() - getWidth() - textWidth) / 2.0f - padding.left(),
					(stage.getHeight() - getHeight() + textHeight - loadingImage.getWidth()) / 2.f - padding.bottom());
		}

		batch.end();
		// Restores scale 1 after the batch ends, so the next frame's measurement and any other
		// draw with this font object start unscaled.
		font.getData().setScale(1.0f);
	}

	/**
	 * Acts only in the three logo display states. A tap during a skipping or loading state does
	 * nothing, so repeated taps cannot restart a fade.
	 */
	public void skipCurrentLogo() {
		if (getState() == SplashStates.SplashState.COMPANY_LOGO) {
			GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);
			setState(SplashStates.SplashState.SKIPPING_COMPANY_LOGO);
		} else if (getState() == SplashStates.SplashState.ESRB_LOGO) {
			GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);
			setState(SplashStates.SplashState.SKIPPING_ESRB_LOGO);
		} else if (getState() == SplashStates.SplashState.GAME_LOGO) {
			GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);
			setState(SplashStates.SplashState.SKIPPING_GAME_LOGO);
		}
	}

	public void onGameLogoState() {
		stage.draw();
	}

	public void onCompanyLogoState() {
		stage.draw();
	}

	public void onEsrbLogoState() {
		stage.draw();
	}

	@Override
	public void render() {
		GameScreen.drawBackground(disposables, stage, getWidth());

		SplashState state = getState();

		// Skipping states draw exactly like their logo states. The three loading states share
		// drawLoadingText, which draws the stage and then the caption.
		switch (state) {
			case NONE:
				break;

			case COMPANY_LOGO:
				onCompanyLogoState();
				break;
			case SKIPPING_COMPANY_LOGO:
				onCompanyLogoState();
				break;
			case ESRB_LOGO:
				onEsrbLogoState();
				break;
			case SKIPPING_ESRB_LOGO:
				onEsrbLogoState();
				break;
			case GAME_LOGO:
				onGameLogoState();
				break;
			case SKIPPING_GAME_LOGO:
				onGameLogoState();
				break;

			case LOADING:
			case GOTO_MAIN_MENU:
			case LOADING_ADD:
				drawLoadingText(1.0f / 60.0f);
				break;
		}
	}

	@Override
	public void onShow() {
		Logger.get().info("SplashScreen show");

		// The image is placed with the stage-centering formula. setOrigin(1) uses libGDX's
		// Align.center, so the forever rotation spins it around its middle.
		TextureAtlas.AtlasRegion region = getTextureAtlas().findRegion("loading");
		TextureRegionDrawable spr = new TextureRegionDrawable(region);
		loadingImage = new Image(spr, Scaling.none, Align.center);
		loadingImage.setPosition((stage.getWidth() - getWidth() - loadingImage.getWidth()) / 2.0f - padding.left(),
					(stage.getHeight() - getHeight() - loadingImage.getHeight()) / 2.0f - padding.bottom());
		loadingImage.setOrigin(1);

		if (!shouldShowLogo())
			loadingImage.getColor().a = 0.f;

		// Each completion Action does its work in its first act() and returns true so it finishes
		// at once. Placed last in an action chain, it advances the state machine.
		onNoneDone = new Action() {
			@Override
			public boolean act(float delta) {
				setState(SplashStates.SplashState.NONE);
				return true;
			}
		};

		onLoadingDone = new Action() {
			@Override
			public boolean act(float delta) {
				setState(SplashState.LOADING);
				return true;
			}
		};

		// Instead of changing state directly, the game logo first fades with GAME_LOGO_TIMING[2]
		// and then hands off to onLoadingDone.
		onGameLogoDone = new Action() {
			@Override
			public boolean act(float delta) {
				gameLogo.addAction(ActorActions.sequence(ActorActions.alpha(GAME_LOGO_TIMING[2]), onLoadingDone));
				return true;
			}
		};

		onEsrbLogoDone = new Action() {
			@Override
			public boolean act(float delta) {
				setState(SplashState.LOADING);
				return true;
			}
		};

		onCompanyLogoDone = new Action() {
			@Override
			public boolean act(float delta) {
				setState(SplashState.LOADING);
				return true;
			}
		};

		// onShow goes straight to LOADING, which starts the spinner and the asset polling in
		// update().
		setState(SplashState.LOADING);

		stage.addActor(loadingImage);
	}

	@Override
	public void update(float delta) {
		// The base update runs first, then the state machine (which may change state), then
		// pending tweens.
		super.update(delta);
		updateStateMachine(delta);
		tweenManager.update(delta);
	}

	@Override
	public void onStateEntered(SplashStates.SplashState id) {
		switch (id) {
			case COMPANY_LOGO:
				companyLogo.addAction(ActorActions.parallel(
						ActorActions.fadeIn(COMPANY_LOGO_TIMING[0]),
						ActorActions.scaleTo(COMPANY_LOGO_TIMING[1]),
						ActorActions.alpha(COMPANY_LOGO_TIMING[2]),
						onCompanyLogoDone));
				
				
				break;
			case GAME_LOGO:
				gameLogo.addAction(ActorActions.sequenceParallel(
						ActorActions.fadeIn(GAME_LOGO_TIMING[0]),
						ActorActions.scaleTo(GAME_LOGO_TIMING[1]),
						onGameLogoDone));

				break;
			case ESRB_LOGO:
				esrbLogo.addAction(ActorActions.parallel(
						ActorActions.fadeIn(ESRB_LOGO_TIMING[0]),
						ActorActions.scaleTo(ESRB_LOGO_TIMING[1]),
						ActorActions.alpha(COMPANY_LOGO_TIMING[2]),
						onEsrbLogoDone));

				break;

			case LOADING:
				// Rotates 1000 full turns (360000 degrees) over a duration of 2000, which is half
				// a turn per unit, and repeats forever.
				loadingImage.addAction(ActorActions.forever(ActorActions.rotateBy(1000f * 360f, 2000f)));
				break;

			case SKIPPING_ESRB_LOGO:
				esrbLogo.clearActions();
				// The skip replaces the running actions with a fade of half the normal fade-out
				// duration before the same completion Action.
				esrbLogo.addAction(ActorActions.sequence(ActorActions.alpha(ESRB_LOGO_TIMING[2] / 2.f), onEsrbLogoDone));
				break;

			case SKIPPING_COMPANY_LOGO:
				companyLogo.clearActions();
				companyLogo.addAction(ActorActions.sequence(ActorActions.alpha(COMPANY_LOGO_TIMING[2] / 2.f), onCompanyLogoDone));
				break;

			case SKIPPING_GAME_LOGO:
				gameLogo.clearActions();
				gameLogo.addAction(ActorActions.sequence(ActorActions.alpha(GAME_LOGO_TIMING[2]), onLoadingDone));
				break;

			case GOTO_MAIN_MENU:
				// The 1.5 duration matches FADE_TIME in drawLoadingText, so the image and the
				// caption fade together before onNoneDone sets NONE.
				loadingImage.addAction(ActorActions.sequence(ActorActions.moveTo(
						ActorActions.alpha(1.5f), ActorActions.translate(0.f, 0.f, 1.5f)), onNoneDone));
				break;
			case LOADING_ADD:
				break;
			case NONE:
				// NONE is the exit state: it stops all tweens, switches to a white background and
				// clear color, then hands over to MainMenuScreen.
				tweenManager.killAll();
				game.setBackgroundTexture("data/white_square_10x10.png", SplashStates.TEXTURE_FILTER);
				
				game.setClearColor(new Color(1, 1, 1, 1));

				game.getScreenManager().change(new MainMenuScreen(game), ScreenTransitions.TransitionMode.REGULAR, "menu_screen", ScreenTransitions.TransitionDirection.TRANSITION_RIGHT);

				break;

		}
	}

	@Override
	public void onStateExited(SplashStates.SplashState id) {

	}

	@Override
	public void update(SplashStates.SplashState id, float delta) {
		switch (id) {
			// Polled every frame until screen assets are loaded. After that, more than 1.3 elapsed
			// in the state goes straight to the main menu; otherwise it moves to LOADING_ADD and
			// passes the current elapsed time along.
			case LOADING:
				// This local shadows the screen's game field, which is why GameAssets calls in
				// this case go through it.
				GameAssets game = GameAssets.getInstance();

				if (game.isScreenAssetsLoaded()) {
					if (firstLoad) {
						if (!game.isSoundOn())
							Logger.get().warn("!!! !loadPackages");
						firstLoad = false;
					}

					if (stateMachine.elapsed() > 1.3f)
						goToMainMenu();
					else {
						stateMachine.transitionTo(SplashState.LOADING_ADD, stateMachine.elapsed());
					}
				}

				break;
			case LOADING_ADD:
				// LOADING_ADD only waits for its elapsed time to pass 1.3 before leaving for the
				// main menu.
				if (stateMachine.elapsed() > 1.3f) {
					goToMainMenu();
				}

				break;
		}
	}

	@Override
	public void dispose() {
		Logger.get().info("SplashScreen dispose");
		super.dispose();

		// Released after super.dispose() so background resources outlive the base cleanup.
		disposables.dispose();
	}

	private boolean shouldShowLogo() {
		return true;
	}

	private void goToMainMenu() {
		setState(SplashStates.SplashState.GOTO_MAIN_MENU);
	}

	private TextureAtlas getTextureAtlas() {
		return GameAssets.getInstance().getSplashAtlas();
	}

	public void updateStateMachine(float delta) {
		stateMachine.update(delta);
	}

	public void setState(SplashState id) {
		stateMachine.setState(id);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer,
			int button) {
		// Every touch attempts a skip and reports the event as handled.
		skipCurrentLogo();
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back on the splash quits the application instead of closing the screen.
		Gdx.app.exit(); 
	}

	public SplashState getState() {
		return stateMachine.getState();
	}

}
