/*
 * Round result overlay built from the finished round's score, multiplier, stars, win flag and
 * level index. The constructor fills the labels, picks which buttons appear and what they do, then
 * logs win or loss events. rewindAllowed is fixed once here. It decides whether replay charges
 * coins and whether back reverts progress to the nearest earlier checkpoint. Replays go through
 * startReplay, and coin top-ups go through the rewarded-video confirm dialog. refreshCoins redraws
 * the balance on construction and on every later activation. The RatePrompter is enabled at
 * construction, ticked every update and asked to show itself on dispose.
 */
package app.screens;

import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameUiContract;
import com.brirelin.findthedoodle2.component.LevelData;
import com.brirelin.findthedoodle2.persistence.GameData;

import app.events.EventLogger;
import app.game.RatePrompter;
import framework.BaseScreen;
import app.framework.ScreenTransitions;
import layout.UiBuilder;
import layout.UiButton;
import layout.UiGroup;
import util.DisposableBin;

public class EndRoundOverlay extends BaseScreen<com.brirelin.findthedoodle2.GameScreen> {
    /**
     * Background bin separate from BaseScreen's stage, which this field hides by name; actors are
     * added to super.stage.
     */
    private DisposableBin stage;
    /**
     * Kept so onBackPressed knows where to start the checkpoint search.
     */
    int levelIndex;
    /**
     * Enabled in the constructor, ticked in update and offered in dispose.
     */
    RatePrompter animation;

    /**
     * True only when the replay price is shown: the level is neither passed nor a checkpoint.
     */
    final boolean rewindAllowed;

    public EndRoundOverlay(com.brirelin.findthedoodle2.GameScreen screen, boolean won, boolean replay, int score, int mult, int stars, int levelIndex) {
        super("id_end_round_screen", screen, true, true, false);
        this.levelIndex = levelIndex;

        animation = new RatePrompter(screen, 0.15f, 0.33f, screen.getServices().getSettings().isTellFriendsEnabled());
        animation.enable();

        // Read once; the same value is shown on the replay button and charged on click.
        int price = getGameData().getPriceContinue();
        LevelData levelData = GameAssets.getInstance().getLevelData(levelIndex);
        layout = UiBuilder.build("end_round_screen", getWidth(), getHeight(), skin);
        layout.findGroup("score_and_coins").findLabel("coins_base_txt").setText(score + "");
        layout.findGroup("score_and_coins").findLabel("mult_txt").setText(mult + "");
        // Coins earned are score times multiplier; for example, 120 and 3 show 360.
        layout.findGroup("score_and_coins").findLabel("coins_txt").setText(score * mult + "");

        UiButton bttn_play = layout.findButton("bttn_er_play");
        UiGroup bttn_replay = layout.findGroup("bttn_er_replay");
        UiButton bttn_menu = layout.findButton("bttn_er_menu");

        // Next-level play appears only for an index below 49 that is both passed and an edge
        // level. For example, level 49 or an unpassed level hides play and switches the replay
        // group's mark_bg to state 1.
        if (levelIndex < 49 && GameAssets.commonStorage.getSto().isLevelPassed(levelIndex) && GameAssets.commonStorage.getSto().isEdgeLevel(levelIndex)) {
            bttn_play.setClickListener(new UiButton.ClickListener() {
                @Override public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
                                              com.badlogic.gdx.scenes.scene2d.Actor sender) {
                    GameAssets.getInstance().playSound(GameUiContract.GameEvent.CLICK_BUTTON);
                    // Goes to the map with GOTO_NEXT, sliding left, the opposite direction from
                    // the menu exit.
                    screen.getScreenManager().change(new MapScreen(screen, GameUiContract.NextStep.GOTO_NEXT, -1),
                            ScreenTransitions.TransitionMode.REGULAR,
                            ScreenTransitions.TransitionDirection.TRANSITION_LEFT);
                }
            });
        } else {
            bttn_play.setVisible(false);
            bttn_replay.findGroup("mark_bg").setState(1);
        }

        UiGroup coins_replay = bttn_replay.findGroup("coins_replay");

        // replaying an unpassed, non-checkpoint level costs coins
        boolean rewind = false;
        // Example: level 7, unpassed and not a checkpoint, shows the price on coins_replay and
        // sets rewind. Once it is passed, the price group is hidden and replay is free.
        if (GameAssets.commonStorage.getSto().isLevelPassed(levelIndex) || levelData.isCheckpoint()) {
            coins_replay.setVisible(false);
        } else {
            coins_replay.findLabel("coins_txt").setText(price + "");
            rewind = true;
        }

        UiGroup bttn_image = layout.findGroup("er_elements");

        // On a win the star group takes the star count as its state; on a loss the whole
        // er_elements group switches to state 1 instead.
        if (won) {
            bttn_image.findGroup("big_er_stars").setState(stars);
        } else {
            bttn_image.setState(1);
        }

        UiButton bttnChangeDiff = bttn_image.findGroup("change_diff");
        bttnChangeDiff.setClickListener(new UiButton.ClickListener() {
            @Override public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
                                          com.badlogic.gdx.scenes.scene2d.Actor sender) {
                GameAssets.getInstance().playSound(GameUiContract.GameEvent.CLICK_BUTTON);
                // Settings open as an overlay with the flag true, leaving this result screen
                // underneath.
                screen.getScreenManager().showOverlay(new SettingsScreen(screen, true), ScreenTransitions.TransitionMode.OVERLAY, true);
            }
        });
        // Difficulty change is hidden after a win on UNREAL or a loss on PRIMITIVE, and shown in
        // every other case.
        if (won && GameAssets.commonStorage.getSto().getDifficulty() == GameUiContract.Difficulty.UNREAL) {
            bttnChangeDiff.setVisible(false);
        }
        if(!won && GameAssets.commonStorage.getSto().getDifficulty() == GameUiContract.Difficulty.PRIMITIVE) {
            bttnChangeDiff.setVisible(false);
        }

        rewindAllowed = rewind;
        bttn_replay.setClickListener(new UiButton.ClickListener() {
            @Override
            public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
                                com.badlogic.gdx.scenes.scene2d.Actor sender) {
                GameAssets.getInstance().playSound(GameUiContract.GameEvent.CLICK_BUTTON);
                // A win always replays with the flag true; a loss keeps the round's own replay
                // flag.
                boolean replayAfterAction = replay;
                if (won) {
                    replayAfterAction = true;
                }
                if (rewindAllowed) {
                    // Coins equal to the price are enough: 50 coins at price 50 leaves 0. The
                    // charge is saved before the new screen starts.
                    if (GameAssets.commonStorage.getSto().getCoins() >= price) {
                        GameAssets.commonStorage.getSto().changeCoins(-price);
                        screen.saveProgress();

                        startReplay(levelIndex, replayAfterAction);
                        // This event uses the round's original replay flag, while startReplay's
                        // own event, logged just before, uses replayAfterAction.
                        screen.getServices().getEventLogger().logEvent("replay_game_costly_" + GameAssets.commonStorage.getSto().getDifficulty(), "" + levelIndex, replay + "");
                    } else {
                        // Too few coins means nothing is replayed. Yes offers a rewarded video
                        // when online, otherwise a no-connection notice; no passes a null action.
                        screen.getServices().getDialogs().showConfirm(getNotEnoughCoinsTitle(screen), getNotEnoughCoinsMessage(screen), new Runnable() {
                            @Override
                            public void run() {
                                GameAssets.getInstance().playSound(GameUiContract.GameEvent.CLICK_BUTTON);

                                if (getGame().getServices().isOnline()) {
                                    getGame().showRewardedVideo(GameUiContract.RewardType.COINS.getId());
                                } else {
                                    getGame().getNotifications().send(getGame().getServices().getText("no_internet_connection"));

                                }
                            }
                        }, null, screen.getServices().getText("yes"), screen.getServices().getText("no"));
                    }
                } else {
                    // Free replay: no coin check and no costly event.
                    startReplay(levelIndex, replayAfterAction);
                }
            }
        });
        layout.findButton("bttn_er_free_coins").setClickListener(new UiButton.ClickListener() {
            @Override
            public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
                                com.badlogic.gdx.scenes.scene2d.Actor sender) {
                GameAssets.getInstance().playSound(GameUiContract.GameEvent.CLICK_BUTTON);
                // Same rewarded-video offer as the not-enough-coins path, but the message states
                // the coins per video and no replay follows.
                screen.getServices().getDialogs().showConfirm(screen.getTranslator().getText("gs_watch_rw_title"), screen.getTranslator().format("gs_watch_rw_message", getGame().getGameData().getCoinsPerRewardedVideo()), new Runnable() {
                    @Override
                    public void run() {
                        if (getGame().getServices().isOnline()) {
                            getGame().showRewardedVideo(GameUiContract.RewardType.COINS.getId());
                        } else {
                            getGame().getNotifications().send(getGame().getServices().getText("no_internet_connection"));
                        }
                    }
                }, null, screen.getServices().getText("yes"), screen.getServices().getText("no"));
            }
        });


        bttn_menu.setClickListener(new UiButton.ClickListener() {
            @Override
            public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
                                com.badlogic.gdx.scenes.scene2d.Actor sender) {
                onBackPressed();
            }

        });
        stage = new DisposableBin();
        super.stage.addActor(layout.getActor());
        screen.getTranslator().applyTo(layout);

        // Shows the balance as stored now, before any purchase made from this overlay.
        refreshCoins();

        screen.onResultsShown();

        // Win and loss each log three single events and one event with parameters, and every name
        // ends in the current difficulty. The key and value arrays line up by index, so id pairs
        // with levelIndex and stars with stars.
        EventLogger log = screen.getServices().getEventLogger();
        if (won) {
            log.logEvent("win_level_stars_" + GameAssets.commonStorage.getSto().getDifficulty(), "" + levelIndex, "" + stars);
            log.logEvent("win_level_mult_" + GameAssets.commonStorage.getSto().getDifficulty(), "" + levelIndex, "" + mult);
            log.logEvent("win_level_replay_" + GameAssets.commonStorage.getSto().getDifficulty(), "" + levelIndex, "" + replay);

            log.logEventWithParams("win_level_" + GameAssets.commonStorage.getSto().getDifficulty(),
                    new String[]{"id", "replay", "mult", "stars"},
                    new String[]{"" + levelIndex, replay + "", mult + "", stars + ""});
        } else {
            log.logEvent("lose_level_stars_" + GameAssets.commonStorage.getSto().getDifficulty(), "" + levelIndex, "" + stars);
            log.logEvent("lose_level_mult_" + GameAssets.commonStorage.getSto().getDifficulty(), "" + levelIndex, "" + mult);
            log.logEvent("lose_level_replay_" + GameAssets.commonStorage.getSto().getDifficulty(), "" + levelIndex, "" + replay);

            log.logEventWithParams("lose_level_" + GameAssets.commonStorage.getSto().getDifficulty(),
                    new String[]{"id", "replay", "mult", "stars"},
                    new String[]{"" + levelIndex, replay + "", mult + "", stars + ""});
        }
    }

    /**
     * Replaces this overlay with a new game screen for the same level, sliding left, then logs the
     * replay with the flag actually used.
     */
    private void startReplay(int levelIndex, boolean replayAfterAction) {
        game.getScreenManager().change(new GameScreen(game, levelIndex, replayAfterAction), ScreenTransitions.TransitionMode.REGULAR,
                ScreenTransitions.TransitionDirection.TRANSITION_LEFT);

        game.getServices().getEventLogger().logEvent("replay_game_" + GameAssets.commonStorage.getSto().getDifficulty(), "" + levelIndex, "" + replayAfterAction);
    }

    /**
     * Static, so any caller holding the game screen can build the text; the coin count per
     * rewarded video is formatted into the message.
     */
    public static String getNotEnoughCoinsMessage(com.brirelin.findthedoodle2.GameScreen screen) {
        return screen.getServices().format("gs_not_enough_coins_dlg_message", screen.getGameData().getCoinsPerRewardedVideo());
    }

    /**
     * Title text for the same not-enough-coins dialog.
     */
    public static String getNotEnoughCoinsTitle(com.brirelin.findthedoodle2.GameScreen screen) {
        return screen.getServices().getText("gs_not_enough_coins_dlg_title");
    }

    /**
     * Refreshes on every activation, so a balance changed while another overlay was on top shows
     * when this one is active again.
     */
    @Override
    public void onActivated(boolean returned) {
        super.onActivated(returned);
        refreshCoins();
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
    public void update(float delta) {
        super.update(delta);
        // Advances the rate prompt every frame.
        animation.tick();
    }

    @Override
    public void onBackPressed() {
        GameAssets.getInstance().playSound(GameUiContract.GameEvent.CLICK_BUTTON);
        // Free-replay rounds just return to the map without touching progress.
        if (!rewindAllowed) {
            game.getScreenManager().change(new MapScreen(game, GameUiContract.NextStep.STAY, -1),
                    ScreenTransitions.TransitionMode.REGULAR, ScreenTransitions.TransitionDirection.TRANSITION_RIGHT);
        } else {
            int from = levelIndex;
            // step back to the nearest earlier checkpoint (or -1 if there is none)
            int i = levelIndex - 1;
            // The search starts below the current level, so a checkpoint at levelIndex itself is
            // never chosen. For example, levelIndex 12 with checkpoints at 10 and 4 stops at 10;
            // with no earlier checkpoint, i ends at -1.
            while (i >= 0) {
                LevelData levelData = GameAssets.getInstance().getLevelData(i);
                if (levelData.isCheckpoint()) {
                    break;
                }
                i--;
            }
            // Progress is reverted and saved before the map opens in REWERT mode, with the
            // original level passed as from.
            GameAssets.commonStorage.getSto().rewertToLevel(i);
            game.saveProgress();
            game.getScreenManager().change(new MapScreen(game, GameUiContract.NextStep.REWERT, from),
                    ScreenTransitions.TransitionMode.REGULAR, ScreenTransitions.TransitionDirection.TRANSITION_RIGHT);

            // Logged after the change, with from and the reverted index i.
            game.getServices().getEventLogger().logEvent("rewert_game_" + GameAssets.commonStorage.getSto().getDifficulty(), "" + from, "" + i);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        stage.dispose();
        // The rate prompt is offered only after the base cleanup and the bin are released.
        animation.tryShow();
    }

    private GameData getGameData() {
        return game.getGameData();
    }

    public void refreshCoins() {
        // Reads the stored coin balance fresh on each call.
        layout.findGroup("your_coins").findLabel("coins_txt").setText(GameAssets.commonStorage.getSto().getCoins() + "");
    }
}
