package config;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.somecompany.common.coins.LocalRewardManager;
import com.somecompany.common.coins.RewardData;
import com.somecompany.common.coins.RewardManager;
import com.somecompany.common.storage.IGameData;
import com.somecompany.common.storage.PromoMessage;
import com.brirelin.findthedoodle2.GameAssets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ads.AdCallbacks.AdType;
import app.config.GameConfigManager;
import app.framework.ScreenTransitions;
import app.locale.LocaleInfo;
import app.localization.Localizer;
import app.logging.Logger;
import app.promo.PromoType;
import aurelienribon.tweenengine.Tween;
import framework.BaseScreen.RateDialogData;
import framework.BaseScreen.TellFriendsDialogData;
import handlers.AdController;
import handlers.AdHandler;
import handlers.AdManager;
import handlers.AdOverlay;
import handlers.NoAdController;
import handlers.NoAdManager;
import handlers.NoAdOverlay;
import handlers.RoundHandler;
import settings.SplashStates.Resolution;

/**
 * The game object's base: the libGDX application listener that owns the screen manager, runs it at
 * a fixed step, draws the background, and hands the screens the services, texts, toasts, dialogs
 * and the ad hooks.
 *
 * @param <GD> the game data of the services
 * @param <UC> the settings contract the game reads
 * @param <EV> the game's event code (sounds)
 */
public abstract class BaseGameScreen<GD extends IGameData, UC, EV> implements ApplicationListener {

	protected ScreenTransitions screenManager;
	/** The ad layer's controller; a stand-in without ads. */
	protected AdController adController = new NoAdController();
	/** A forced resolution, or null to pick one from the window. */
	protected Resolution forcedResolution;
	protected float forcedDensity = 1;

	private final GameConfigManager<GD> services;
	private float fixedStep;
	/** The longest frame time counted, so a stall does not run a burst of updates. */
	private float maxFrameTime = 0.25f;
	private float accumulator;
	private final Color clearColor = new Color();

	private final Notifications notifications;
	private ConfirmDialogs dialogs;
	private RewardManager rewardManager;
	private final AdManager adManager = new NoAdManager();
	private final AdOverlay adOverlay = new NoAdOverlay();

	private Texture backgroundTexture;
	private SpriteBatch backgroundBatch;

	private Thread glThread;
	private boolean assetsLoaded;
	private boolean active;
	private int promoIndex;

	/**
	 * @param onSplashFinished always null here: nothing waits for the splash to end
	 * @param fixedStep the update step in seconds (1/60)
	 * @param fadeTime not used: screen switches are instant
	 * @param slideTime not used either
	 */
	public BaseGameScreen(GameConfigManager<GD> services, Runnable onSplashFinished, float fixedStep, float fadeTime,
			float slideTime, Color clearColor) {
		this.services = services;
		this.fixedStep = fixedStep;
		this.clearColor.set(clearColor);
		this.notifications = new Notifications(this);
	}

	// ---- overridden by the game ----

	public abstract UC getUiContract();

	protected abstract void refresh();

	public abstract void onPostLoad();

	public abstract BitmapFont getFont();

	public abstract void onGameEvent(EV gameEvent);

	public abstract void loadSplash();

	public abstract void loadData();

	public abstract boolean isFullscreen();

	public abstract void initLayout();

	public abstract boolean isAssetsLoaded();

	public abstract void showSplash();

	public GameConfigManager<GD> getServices() {
		return services;
	}

	/** True once the game's settings are usable. */
	public abstract boolean isInitialized();

	/**
	 * Runs once in create(), after the data and before the splash: routes input to the dialogs
	 * first, then to the screen manager.
	 */
	public void onPrepare() {
		Gdx.input.setInputProcessor(new InputMultiplexer(dialogs.getInput(), screenManager.getInput()));
	}

	/** Back or Escape: true when the game itself took it (an ad showing), so the top screen does not. */
	public abstract boolean onBackPressed();

	// ---- ApplicationListener ----

	@Override
	public void create() {
		glThread = Thread.currentThread();
		active = true;
		initLayout();
		services.initialize();
		Tween.setWaypointsLimit(3);
		screenManager = new ScreenTransitions(this);
		dialogs = new ConfirmDialogs(this);
		services.setDialogs(dialogs);
		services.setDelegate(notifications);
		if (rewardManager == null) {
			rewardManager = new LocalRewardManager();
		}
		if (isFullscreen()) {
			Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
		}
		loadSplash();
		loadData();
		onPrepare();
		showSplash();
	}

	@Override
	public void render() {
		float delta = Math.min(Gdx.graphics.getDeltaTime(), maxFrameTime);
		pumpAssets();

		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		drawBackground();

		accumulator += delta;
		show();
		dialogs.render(delta);
	}

	/**
	 * One frame of the screens: the fixed-step updates the time allows, then the drawing.
	 */
	public void show() {
		while (accumulator >= fixedStep) {
			accumulator -= fixedStep;
			screenManager.update(fixedStep);
		}
		screenManager.render();
	}

	@Override
	public void resize(int width, int height) {
		screenManager.resize(width, height);
		dialogs.resize(width, height);
	}

	@Override
	public void pause() {
		active = false;
		screenManager.pause();
		services.onPauseGame();
	}

	@Override
	public void resume() {
		active = true;
		accumulator = 0;
		screenManager.resume();
		refresh();
		services.onResumeGame();
		// A config older than the services' limit is fetched again on return.
		services.refreshConfigIfStale(false);
	}

	@Override
	public void dispose() {
		screenManager.dispose();
		dialogs.dispose();
		if (backgroundTexture != null) {
			backgroundTexture.dispose();
		}
		if (backgroundBatch != null) {
			backgroundBatch.dispose();
		}
	}

	private void pumpAssets() {
		if (assetsLoaded) return;
		if (GameAssets.getInstance().updateGameAssets() && isAssetsLoaded()) {
			assetsLoaded = true;
			onPostLoad();
		}
	}

	private void drawBackground() {
		if (backgroundTexture == null) return;
		if (backgroundBatch == null) {
			backgroundBatch = new SpriteBatch();
		}
		int w = Gdx.graphics.getWidth();
		int h = Gdx.graphics.getHeight();
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
		backgroundBatch.getProjectionMatrix().setToOrtho2D(0, 0, w, h);
		backgroundBatch.begin();
		backgroundBatch.draw(backgroundTexture, 0, 0, w, h);
		backgroundBatch.end();
	}

	/**
	 * Uses this resolution and density instead of picking one
	 * from the window; call before create(). The desktop launcher forces FHD so the 1080x1920
	 * layouts fit.
	 */
	public void forceResolution(Resolution resolution, float density) {
		this.forcedResolution = resolution;
		this.forcedDensity = density;
	}

	// ---- the game as the screens see it ----

	public BaseGameScreen<GD, UC, EV> getGame() {
		return this;
	}

	public ScreenTransitions getScreenManager() {
		return screenManager;
	}

	@SuppressWarnings("rawtypes")
	public Localizer getTranslator() {
		return services.getTranslator();
	}

	public String getText(String key) {
		return getTranslator().getText(key);
	}

	public Notifications getNotifications() {
		return notifications;
	}

	/** The in-game yes/no dialog (also the services' getDialogs()). */
	public ConfirmDialogs getConfirmDialogs() {
		return dialogs;
	}

	/** Writes the common storage through the services. */
	public void saveProgress() {
		services.saveProgress();
	}

	/** Runs the task on the GL thread before the next frame. */
	public void post(Runnable task) {
		Gdx.app.postRunnable(task);
	}

	/** Runs the task now when on the GL thread, else posts it there. */
	void runOnGlThread(Runnable task) {
		if (Thread.currentThread() == glThread) {
			task.run();
		} else {
			post(task);
		}
	}

	/** Sets the longest frame time counted and the fixed step, and drops the time not yet stepped. */
	public void adjustTiming(float maxFrame, float step) {
		this.maxFrameTime = maxFrame;
		this.fixedStep = step;
		this.accumulator = 0;
	}

	public boolean areDialogsAllowed() {
		return !dialogs.isShowing();
	}

	/** Nothing restricts the rate and tell prompts in this build. */
	public boolean isDialogRestricted() {
		return false;
	}

	/**
	 * The rate prompt when the listener allows it, else the tell-friends prompt when that is on and
	 * allowed. The listener keeps the counters.
	 */
	public void showRateDialogs(boolean endgame, RateDialogData rd, TellFriendsDialogData tfd, RoundHandler listener, boolean tellFriends) {
		if (listener.canShowLikeItRate(endgame)) {
			showRateDialog(rd, listener);
		} else if (tellFriends && listener.canShowTell(endgame)) {
			showTellDialog(tfd, listener);
		}
	}

	public void showRestrictedRateDialogs(boolean endgame, RateDialogData rd, TellFriendsDialogData tfd, RoundHandler listener) {
		showRateDialogs(endgame, rd, tfd, listener, false);
	}

	/** Shows the rate prompt at once; listener may be null. */
	public void showDialog(TellFriendsDialogData tfd, boolean endgame, RateDialogData rd, RoundHandler listener) {
		showRateDialog(rd, listener);
	}

	private void showRateDialog(RateDialogData rd, final RoundHandler listener) {
		dialogs.showConfirm(rd.title, rd.message, new Runnable() {
			@Override
			public void run() {
				services.getLinks().openStorePage();
				if (listener != null) listener.onLikeItRateDismissed();
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onLikeItRateLater();
			}
		}, rd.rateLabel, rd.laterLabel);
	}

	private void showTellDialog(final TellFriendsDialogData tfd, final RoundHandler listener) {
		dialogs.showConfirm(tfd.title, tfd.message, new Runnable() {
			@Override
			public void run() {
				shareText(tfd.shareTitle, tfd.shareText);
				listener.onTellDismissed();
			}
		}, new Runnable() {
			@Override
			public void run() {
				listener.onTellLater();
			}
		}, tfd.tellLabel, tfd.laterLabel);
	}

	/** Stand-in: the notification-permission request; a desktop build needs none, so it only logs. */
	public void showRationale(String suffix) {
		Logger.get().debug("notification permission rationale: " + suffix);
	}

	/**
	 * Stand-in ad layer with no video: the request goes straight to the game's onVideoRequested,
	 * which grants the reward on desktop and says no video is available elsewhere.
	 */
	public void showRewardedVideo(int rewardTypeId) {
		((AdHandler) this).onVideoRequested(null, 0, 0, rewardTypeId);
	}

	public RewardManager getRewardManager() {
		return rewardManager;
	}

	public void setRewardManager(RewardManager rewardManager) {
		this.rewardManager = rewardManager;
	}

	/**
	 * First lets the services check the waiting rewards with the reward server (checkPendingRewards),
	 * then grants the rewards the reward manager reports due (confirmed by the reward server) as coins, and saves.
	 */
	public void refreshRewards() {
		services.checkPendingRewards();
		Map<String, RewardData.RewardAppData> due = rewardManager.getData().getDue();
		if (due.isEmpty()) {
			return;
		}
		for (RewardData.RewardAppData reward : new ArrayList<>(due.values())) {
			due.remove(reward.getPackageId());
			GameAssets.commonStorage.getSto().changeCoins(reward.getCoins());
			Logger.get().info("reward granted: " + reward.getPackageId() + " coins=" + reward.getCoins());
		}
		saveProgress();
	}

	public AdManager getAdManager() {
		return adManager;
	}

	public AdOverlay getAdOverlay() {
		return adOverlay;
	}

	/** Stand-in banner: there are no banners here. */
	public void setBannerVisible(boolean visible) {}

	/** Ad hook: a screen is up. No ads here. */
	public void onScreenReady() {}

	/** Ad hook: the results are shown. No ads here. */
	public void onResultsShown() {}

	/** Ad hook: help opened. No ads here. */
	public void onHelpOpened() {}

	/** Ad hook: a level's play started. No ads here. */
	public void onGameplayStarted() {}

	/** Ad hook: the level goal was accepted. No ads here. */
	public void onLevelGoalAccepted() {}

	/** Shares the text through the platform's share sheet (only logged where there is none). */
	public void shareText(String title, String text) {
		services.getLinks().share(title, text);
	}

	/**
	 * One promo message from the list, or null for a null or empty list. DEVIDE takes them in turn;
	 * any other mode takes the first.
	 */
	public PromoMessage pickPromoMessage(List<PromoMessage> messages, PromoType.DisplayMode mode, LocaleInfo locale) {
		if (messages == null || messages.isEmpty()) return null;
		if (mode != PromoType.DisplayMode.DEVIDE) return messages.get(0);
		PromoMessage message = messages.get(promoIndex % messages.size());
		promoIndex++;
		return message;
	}

	/** True on a squarish window (short side over long side above 0.7). */
	public boolean isTabletLayout(boolean portrait) {
		float w = Gdx.graphics.getWidth();
		float h = Gdx.graphics.getHeight();
		float shortSide = Math.min(w, h);
		float longSide = Math.max(w, h);
		return longSide > 0 && shortSide / longSide > 0.7f;
	}

	/** True between resume and pause. */
	public boolean isActive() {
		return active;
	}

	public void setLoading(boolean loading) {}

	public void exitGame() {
		Gdx.app.exit();
	}

	/** The texture drawn over the whole window behind the screens; null path removes it. */
	public void setBackgroundTexture(String path, Texture.TextureFilter filter) {
		if (backgroundTexture != null) {
			backgroundTexture.dispose();
			backgroundTexture = null;
		}
		if (path != null) {
			backgroundTexture = new Texture(Gdx.files.internal(path));
			backgroundTexture.setFilter(filter, filter);
		}
	}

	public void setClearColor(Color color) {
		clearColor.set(color);
	}

	public void resetPauseState() {}

	// ---- ad callbacks (stand-in ad layer: no ad is ever shown) ----

	public void onAdShown(AdType adType) {}

	public void onAdHidden(AdType adType) {}

	public void onAdDone(AdType adType) {}

	public void onAdCompleted(AdType adType) {}
}
