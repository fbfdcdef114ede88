/*
 * Adapts the shared base game screen to this game: it supplies its data, assets, layout and fonts,
 * and answers ad, round and dialog callbacks. A successful rewarded video for the coin reward adds
 * coins to shared storage, saves, and refreshes the coin display on the topmost screen. The
 * like/rate and tell prompts work the same way: a stored shown-count is an index into a list of
 * completed-games thresholds from GameData, and a prompt is due once games completed reach the
 * threshold at that index. initLayout picks a Resolution and density, then initialises GameAssets,
 * ScreenLayout and Assets, and copies the design sizes to ScreenSize.
 */
package com.brirelin.findthedoodle2;

import config.BaseGameScreen;
import com.badlogic.gdx.scenes.scene2d.Stage;
import app.screens.CommercialBreakOverlay;
import app.screens.EndRoundOverlay;
import app.screens.MainMenuScreen;
import app.screens.SplashScreen;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.somecompany.common.advar.data.AdPart;
import com.brirelin.findthedoodle2.persistence.CommonSTO;
import com.brirelin.findthedoodle2.persistence.GameData;

import java.util.ArrayList;
import java.util.List;

import framework.BaseScreen;
import scene.Overlay;
import app.framework.ScreenTransitions.ScreenEntry;
import app.framework.ScreenTransitions.TransitionDirection;
import app.framework.ScreenTransitions.TransitionMode;
import round.RoundEvents.Event;
import round.RoundListener;
import assets.Assets;
import assets.ScreenSize;
import ads.AdCallbacks;
import ads.AdCallbacks.AdFormat;
import ads.AdCallbacks.AdPlacement;
import ads.AdCallbacks.AdType;
import handlers.AdController;
import handlers.AdHandler;
import handlers.RoundHandler;
import settings.SplashStates.Resolution;
import settings.SplashStates.WelcomeDialogType;
import layout.UiBuilder;
import timing.FlowTimer;

public class GameScreen extends BaseGameScreen<GameData, GameUiContract, Integer> implements RoundListener, RoundHandler, AdHandler {
	private Stage stage;

	private List<Object> pendingRewards;
	private List<Object> pendingCallbacks;
	private FlowTimer flowTimer;
	
	public GameScreen(DoodleFind2GameApplication application, Runnable splashFinishedCallback) {
		super(application, splashFinishedCallback, 1/60f, 0.3f, 0.5f, GameUiContract.WHITE);
		UiBuilder.enabled = false;
		pendingRewards = new ArrayList<Object>();
		pendingCallbacks = new ArrayList<Object>();

		flowTimer = new FlowTimer();
	}
	
	@Override
	public void onVideoRequested(AdPart part, int callbackContext, int placementContext, int itemId) {
		if(Gdx.app.getType() != ApplicationType.Desktop) {
			getNotifications().send(getServices().getText("no_video_available_try_later"));
			return;
		}
		onRewardedVideoResult(AdPlacement.GAME_DEFAULT_REWARDED_VIDEO, AdType.SITE, 0, true, itemId);
	}

	public boolean isSkipAllowed() {
		return false;
	}

	public boolean isSkipAvailable() {
		// Both checks return the constant false here, so this is false.
		return isSkipAllowed() || isDialogBlocked();
	}

	private boolean isDialogBlocked() {
		return false;
	}

	@Override
	public void onRewardedVideoResult(AdCallbacks.AdPlacement placement, AdType adType, int dof, boolean result, int forWhatReward) {
		DoodleFind2GameApplication app = getServices();
		app.getEventLogger().logEvent("rewardedVideo", "success", ""+result);
		app.getEventLogger().logEvent("rewardedVideo", "success-"+result, adType.getId());
		
		app.getEventLogger().logEvent("rewardedVideo", "where", ""+placement.getId());
		app.getEventLogger().logEvent("rewardedVideo", "adType", ""+adType.getId());
		
		if(result == true) {
			GameUiContract.RewardType whatReward = GameUiContract.RewardType.fromId(forWhatReward, null);
			if(whatReward == null) return;
			app.getEventLogger().logEvent("rewardedVideo", "forWhatReward", ""+whatReward);
			
			switch (whatReward) {

			case COINS: {
				GameData gameData = getGameData();
				final int dofInt = gameData.getCoinsPerRewardedVideo();
				// A zero or negative configured amount gives no coins, no save and no
				// notification.
				if(dofInt > 0) {
					GameAssets.commonStorage.getSto().changeCoins(dofInt);
					saveProgress();
					
					try {
						// Only the topmost entry is refreshed, and only when it is a
						// MainMenuScreen or an EndRoundOverlay. An exception while looking it up
						// is dropped, so the notification below is still sent.
						final ScreenEntry entry = getScreenManager().getTopEntry();
						if(entry != null) {
							BaseScreen screen = entry.screen;
							
							if(screen != null) {
								if(screen instanceof MainMenuScreen) {
									// The refresh runs later through post. It casts entry.screen
									// at the time it runs, and any exception inside it is dropped.
									post(new Runnable(){
										@Override
										public void run() {
											try {
												((MainMenuScreen)entry.screen).updateCoins();
											} catch(Exception whatever) {}
										}
									});
									
								} else if(screen instanceof EndRoundOverlay) {
									post(new Runnable(){
										@Override
										public void run() {
											try {
												((EndRoundOverlay)entry.screen).refreshCoins();
											} catch(Exception whatever){}
										}
									});
								}
							}
						}
					} catch(Exception whatever) {}
					// The message is formatted with the credited amount; for example, a configured
					// 50 gives the key formatted with 50.
					getNotifications().send(
							app.format("gs_watch_rw_result_notification", dofInt));
				}
			}
			break;
			}
		}
	}
	
	@Override
	public void onLikeItRateLater() {
		// Counts this "later" as one showing, then skips every further threshold already reached.
		// Example: levels [3,10,20], count 0, 12 games completed. The count becomes 1; the
		// threshold at index 1 is 10, which is at most 12, so the count becomes 2; the threshold
		// at index 2 is 20, above 12, so it stops. The next prompt comes at 20 games.
		GameAssets.commonStorage.getSto().setLikeItRateItShownCount(
				GameAssets.commonStorage.getSto().getLikeItRateItShownCount() + 1);
		int shownCount = GameAssets.commonStorage.getSto().getLikeItRateItShownCount();
		while(shownCount < getLikeItRateCount() && isLikeItDueAt(shownCount)) {
			CommonSTO sto = GameAssets.commonStorage.getSto();
			shownCount++;
			sto.setLikeItRateItShownCount(shownCount);
		}
		
		saveProgress();
	}
	
	@Override
	public void onLikeItRateDismissed() {
		// Setting the count to the list size makes isLikeItDueAt return false for good, because
		// the index is never below the count again.
		GameAssets.commonStorage.getSto().setLikeItRateItShownCount(getLikeItRateCount());
		saveProgress();
	}
	
	@Override
	public void onTellLater() {
		// Same skipping scheme as onLikeItRateLater, using the tell count and the tell thresholds.
		GameAssets.commonStorage.getSto().setTellShownCount(
				GameAssets.commonStorage.getSto().getTellShownCount() + 1);
		int shownCount = GameAssets.commonStorage.getSto().getTellShownCount();
		while(shownCount < getTellCount() && isTellDueAt(shownCount)) {
			CommonSTO sto = GameAssets.commonStorage.getSto();
			shownCount++;
			sto.setTellShownCount(shownCount);
		}
		
		saveProgress();
	}
	
	@Override
	public void onTellDismissed() {
		GameAssets.commonStorage.getSto().setTellShownCount(getTellCount());
		saveProgress();
	}

	public boolean isAdShowing() {
		// A null controller, or an exception from isShowing, reads as no ad showing.
		AdController controller = adController;
		if(controller != null) {
			try {
				return controller.isShowing();
			} catch(Exception e) {
				return false;
			}
		}
		return false;
	}
	
	public boolean hasLikeItRate() {
		return getGameData().isLikeItRateItAvailable();
	}
	public boolean hasLikeItRateInGameplay() {
		return getGameData().isLikeItRateItAvailableInGameplay();
	}
	public boolean isLikeItRateDue() {
		try {
			return isLikeItDueAt(GameAssets.commonStorage.getSto().getLikeItRateItShownCount());
		} catch(Exception e) {
			return false;
		}
	}
	/**
	 * An index at or past the end of the list is never due. Any exception from the list lookup
	 * also gives false.
	 */
	public boolean isLikeItDueAt(int idx) {
		if(idx >= getLikeItRateCount()) return false;
		try {
			return getGamesCompleted2() >= getLikeItRateLevels().get(idx);
		} catch (Exception e) {}
		return false;
	}
	
	public boolean isTellDue() {
		try {
			return isTellDueAt(
					GameAssets.commonStorage.getSto().getTellShownCount());
		} catch(Exception e) {
			return false;
		}
	}
	public boolean hasTell() {
		return getGameData().isTellAvailable();
	}
	public boolean hasTellInGameplay() {
		return getGameData().isTellAvailableInGameplay();
	}
	public boolean isTellDueAt(int idx) {
		if(idx >= getTellCount()) return false;
		try {
			return getGamesCompleted2() >= getTellLevels().get(idx);
		} catch (Exception e) {}
		return false;
	}
	
	public List<Integer> getTellLevels() {
		return getGameData().getCallTellAfterLevels();
	}
	public List<Integer> getLikeItRateLevels() {
		return getGameData().getCallLikeItRateItAfterLevels();
	}
	/**
	 * On an exception, such as a null list, this reports 1. Index 0 then passes the bound check in
	 * isLikeItDueAt, and the failing lookup there yields false.
	 */
	public int getLikeItRateCount() {
		try {
			return getLikeItRateLevels().size();
		} catch(Exception e) {
			return 1;
		}
	}
	/**
	 * Read from shared storage; this is the value the thresholds are compared against.
	 */
	public int getGamesCompleted2() {
		return GameAssets.commonStorage.getSto().getGamesCompleted();
	}
	public int getTellCount() {
		try {
			return getTellLevels().size();
		} catch(Exception e) {
			return 1;
		}
	}
	public Stage getStage() {
		return stage;
	}

	public WelcomeDialogType getWelcomeDialogType() {
		return getGameData().getWelcomeDialogType();
	}
	
	@Override
	public GameUiContract getUiContract() {
		return getServices().getSettings();
	}

	public boolean isMusicEnabled() {
		return true;
	}

	@Override
	public DoodleFind2GameApplication getServices() {
		return (DoodleFind2GameApplication) super.getServices();
	}

	@Override
	protected void refresh() {}

	public boolean isOfflineMode() {
		return false;
	}

	@Override
	public void dispose() {
		// Each step has its own try, so a failure in base disposal does not skip disposing the
		// game assets.
		try {
			super.dispose();
		} catch (Exception whatever) {}
		
		try {
			GameAssets.getInstance().disposeGameAssets();
			GameAssets.getInstance().dispose();
		} catch (Exception whatever) {}
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception whatever) {
			whatever.printStackTrace();
		}

		try {
			// Runs after the base show; errors from either step are printed and do not stop the
			// other.
			GameAssets.getInstance().tickSoundQueue();
		} catch (Exception whatever) {
			whatever.printStackTrace();
		}
	}

	@Override
	public boolean onBackPressed() {
		try {
			// Returns the ad controller's answer; false when the controller is null or throws.
			return adController.onBackPressed();
		} catch(Exception whatevs) {}
		return false;
	}

	@Override
	public void onRoundEvent(Event event) {
	
	}

	@Override
	public void onPostLoad() {
		
	}

	public void onOverlayActivated() {
		try {
			// Activating any overlay closes the ad overlay.
			getAdOverlay().close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showOverlay(Overlay overlay) {
		try {
			getScreenManager().addOverlay(overlay);
		} catch(Exception whatever) {}
	}
	
	@Override
	public BitmapFont getFont() {
		return GameAssets.getInstance().getDefaultFont();
	}

	@Override
	public boolean isAdFormatAllowed(AdFormat adType) {
		return true;
	}

	@Override
	public void onGameEvent(Integer gameEvent) {
		// Unknown codes map to null, and that null is passed on to playSound.
		GameAssets.getInstance().playSound(GameUiContract.GameEvent.fromCode(gameEvent));
	}

	@Override
	public void loadSplash() {
		GameAssets.getInstance().loadSplashAssets();
	}

	@Override
	public void loadData() {
		GameAssets.getInstance().loadItemsData();
		GameAssets.getInstance().loadLevelsData();
	}

	@Override
	public boolean isFullscreen() {
		return false;
	}

	@Override
	public boolean canShowLikeItRate(boolean endgame) {
		// At the end of a game, the in-gameplay flag is also required. Otherwise only general
		// availability, allowed dialogs and the due check count.
		return (endgame ? hasLikeItRateInGameplay() : true) &&
				hasLikeItRate() && areDialogsAllowed() && isLikeItRateDue();
	}

	@Override
	public boolean canShowTell(boolean endgame) {
		return (endgame ? hasTellInGameplay() : true) &&
				hasTell() && areDialogsAllowed() && isTellDue();
	}

	@Override
	public void showCommercialBreak(Runnable onFinished) {
		CommercialBreakOverlay overlay = new CommercialBreakOverlay(this, onFinished);
		// The onFinished callback is handed to the overlay, which is shown in OVERLAY mode.
		getScreenManager().showOverlay(
				overlay, TransitionMode.OVERLAY, true);
	}

	@Override
	public void onRoundSkip() {
		try {
			// Skipping a round marks the tell prompt as dismissed for good.
			onTellDismissed();
		} catch (Exception whatever) {}
	}

	@Override
	public void initLayout() {	
		int width = Gdx.graphics.getWidth();
		int height = Gdx.graphics.getHeight();
		int screenTransitionsWidth = 0;
		float density = 1;
		
		Resolution resolution = null;
		// A forced resolution and density are used as given, and screenTransitionsWidth stays 0.
		if(forcedResolution != null) {
			resolution = forcedResolution;
			density = forcedDensity;
		} else {
			if(Gdx.app.getType() == ApplicationType.iOS) {
				resolution = Resolution.FHD_1920x1080;
			} else if (Gdx.app.getType() == ApplicationType.Android) {
				resolution = Resolution.FHD_1920x1080;
			} else {
				// Desktop width buckets are: above 1280 gives FHD; 801 to 1280 gives HD, except
				// exactly 854, which gives WVGA; 481 to 800 gives WVGA; 321 to 480 gives HVGA; 320
				// and below gives QVGA.
				if(width > 1280) {
					resolution = Resolution.FHD_1920x1080;
				} else if(width > 800) {
					// 854-pixel-wide screens use the WVGA layout
					if(width == 854) {
						resolution = Resolution.WVGA_800x480;
					} else {
						resolution = Resolution.HD_1280x720;
					}
				} else if(width > 480) {
					resolution = Resolution.WVGA_800x480;
				} else if(width > 320) {
					resolution = Resolution.HVGA_480x320;
				} else {
					resolution = Resolution.QVGA_320x240;
				}
			}
			screenTransitionsWidth = resolution.getWidth(false);
			// Density is the design width divided by the real window width, so it is above 1 when
			// the window is narrower than the design.
			density = (float)screenTransitionsWidth / width;
		}
		
		// GameAssets is initialised first, because Assets.initAssets takes
		// GameAssets.getInstance(). ScreenLayout must exist before ScreenSize reads it below.
		GameAssets.init(resolution, this);
		ScreenLayout.init(resolution, width, height, false, density);
		Assets.initAssets(
			GameAssets.getInstance(),
			resolution);

		// Unscaled design values for the chosen resolution: for FHD in landscape, 1080 and 1920
		// respectively.
		ScreenSize.width = ScreenLayout.getInstance().getWindowSize(false);
		ScreenSize.height = ScreenLayout.getInstance().getScreenSize(false);
	}

	public GameData getGameData() {
		return getServices().getGameData();
	}

	@Override
	public boolean isAssetsLoaded() {
		return GameAssets.getInstance().isScreenAssetsLoaded();
	}

	@Override
	public void onAdShown(AdType adType) {
		super.onAdShown(adType);
		// The same timing adjustment is applied when an ad is shown and when it is hidden.
		adjustTiming(2f, 1/60f);
	}

	@Override
	public void onAdHidden(AdType adType) {
		super.onAdHidden(adType);
		adjustTiming(2f, 1/60f);
	}

	@Override
	public void onAdDone(AdType adType) {
		super.onAdDone(adType);
	}

	@Override
	public void onAdCompleted(AdType adType) {
		super.onAdCompleted(adType);
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
	}

	@Override
	public void showSplash() {
		// The splash replaces the current screen with a SNAP transition under the name
		// "splash_screen".
		screenManager.change(new SplashScreen(this), TransitionMode.REGULAR, 
				"splash_screen", TransitionDirection.SNAP);
	}
	
	@Override
	public boolean isInitialized() {
		// The screen counts as initialised once the settings from getServices report loaded.
		return getUiContract().isLoaded();
	}
}
