/*
 * Runs one level of a find-the-item game: a grid of item cells fills up, a title names the item to
 * find, and the player must tap a cell showing it before the clock runs out. The constructor sizes
 * the grid to the screen, fills it to the level's starting density and shows a goal popup;
 * accepting that popup moves the LevelPhase state machine to PLAY. Each update then counts the
 * clock down at 60 ticks per displayed second, advances cell animations, drops items into gaps and
 * raises the fill stage, while touchDown checks taps against the target. A correct tap removes the
 * cell, picks a new target and may end the level as a win, and an expired clock ends it as a loss.
 * After a 216-tick end animation, finishLevel stores stars and coins and opens the result overlay.
 */
package app.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameUiContract.GameEvent;
import com.brirelin.findthedoodle2.GameUiContract.GameMode;
import com.brirelin.findthedoodle2.GameUiContract.GameState;
import com.brirelin.findthedoodle2.GameUiContract.LevelPhase;
import com.brirelin.findthedoodle2.QueueTimer;
import com.brirelin.findthedoodle2.ScreenLayout;
import com.brirelin.findthedoodle2.component.ItemData;
import com.brirelin.findthedoodle2.component.ItemsData;
import com.brirelin.findthedoodle2.component.LevelData;
import com.brirelin.findthedoodle2.persistence.GameData;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import framework.BaseScreen;
import app.framework.ScreenTransitions;
import settings.SplashStates.Resolution;
import assets.Assets;
import engine.InputUtils;
import engine.StateMachine;
import engine.Stateful;
import app.game.Doodle;
import app.game.DoodleManager;
import app.game.HintController;
import app.game.PenaltyTimer;
import app.game.Square;
import app.game.SquarePointer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import app.localization.Language;
import app.localization.LocaleSupport;
import app.localization.Translations;
import app.logging.Logger;
import com.badlogic.gdx.Gdx;
import util.DisposableBin;
import com.badlogic.gdx.graphics.OrthographicCamera;
import layout.UiBuilder;
import layout.UiButton;
import layout.UiGroup;
import layout.UiLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Two phase systems run side by side: levelPhase (GameState INIT, INPUT, WIN, LOSE) drives the
 * field animation and what render draws, while stateMachine (LevelPhase GOAL, PLAY, PAUSE,
 * END_LEVEL) decides what update advances. A win or a loss sets both.
 */
public class GameScreen extends BaseScreen<com.brirelin.findthedoodle2.GameScreen> implements Stateful<LevelPhase> {
    /**
     * Field-level phase; setPhase is its only writer and restarts stateTicks on each change.
     */
    private GameState levelPhase;
    private int columns;
    private int rows;
    /**
     * Indexed [row][column], with row 0 drawn at the bottom of the field, so dropping moves items
     * to lower row indexes. A null entry is a slot whose square has left, which dropItems refills
     * from above.
     */
    private Square[][] cells;
    /**
     * Update ticks since the last setPhase; INIT waits 120 of them, and WIN and LOSE wait 216.
     */
    private long stateTicks;
    /**
     * Remaining time in update ticks, 60 per displayed second; penalties subtract from it and
     * NONSTOP refills it after each find.
     */
    private long timeLeft;
    /**
     * Ticks played since the clock started, plus any penalty ticks; finishLevel turns this into
     * seconds for the star rating.
     */
    private long elapsedTicks;
    /**
     * Density stage from 0 to 3; during a level it only rises, and each rise calls fillField.
     */
    private int fillStage;
    private String targetItemId;
    /**
     * Cell that currently holds the target item; dropItems rebuilds it when that square slides
     * down, so the hint keeps following the right cell.
     */
    private SquarePointer targetCell;
    private String previousTargetId;
    /**
     * 9-tick countdowns for the title slide: previousTargetTicks runs first while the old title
     * leaves, then newTargetTicks while the new one enters.
     */
    private int newTargetTicks;
    private int previousTargetTicks;
    /**
     * Ticks left to show the streak multiplier; set to 54 on a new step and to -1 when INPUT
     * starts.
     */
    private int multiplierTicks;
    /**
     * Ticks left for the red blink of the top bar, 30 per penalty or low-time warning.
     */
    private int penaltyTicks;
    /**
     * Overlay shown on the next pause instead of a new PauseScreen; cleared after one use.
     */
    BaseScreen pauseScreen;
    /**
     * Last countdown value that played the low-time sound, so each second warns only once.
     */
    private int lastLowTimeSecond;
    Language resources;
    /**
     * Counts hint presses for the analytics event; it also rises when a TIMED hint request is
     * refused while coins suffice.
     */
    private int hintCount;
    GlyphLayout glyphLayout;
    OrthographicCamera camera;

    private int levelId;
    private boolean isReplay;

    private int itemsFound;
    private LevelData levelData;
    private GameMode levelMode;
    private List<ItemData> itemPool;
    private PenaltyTimer penaltyTimer;
    private DoodleManager popups;
    private HintController hintTimer;

    /**
     * Single set reused by getTargetSet and cleared on every call to it.
     */
    private Set<String> targetItemIds;
    private QueueTimer queueTimer;
    /**
     * Drawables keyed by item id for every item in the catalog, not only the level's pool.
     */
    private Map<String, SpriteDrawable> itemSprites;
    protected UiGroup hud;
    private UiGroup bottomHud;

    private Random random;

    /**
     * The gap between cells stays 0, so every "+ gap" term below adds nothing.
     */
    private int gap = 0;
    private int squareW;
    int padding;
    /**
     * Left edge of the grid, centring it horizontally.
     */
    private int iX;
    private int fieldWidth;
    private int fieldHeight;
    /**
     * Heights of the top and bottom bars; the field starts at offsetIyBottom, and taps within
     * offsetIyTop of the top edge pause the game.
     */
    private int offsetIyTop;
    private int offsetIyBottom;
    /**
     * Clip rectangle for the field, spanning the full screen width; render uses it during INIT and
     * INPUT.
     */
    private Rectangle fieldBounds;
    private DisposableBin shapes;
    private StateMachine<LevelPhase> stateMachine;
    /**
     * LevelPhase saved before PAUSE, so restoreState can return to GOAL, PLAY or END_LEVEL.
     */
    private LevelPhase previousState;

    /**
     * Builds the level in a fixed order: level data before the item pool, the HUD before the
     * sizing code reads the bottom HUD's height, and the cell array before setPhase(INIT) fills
     * it.
     */
    public GameScreen(com.brirelin.findthedoodle2.GameScreen game, int levelNumber, boolean isReplay) {
        super("id_game_screen", game, true, true, false);
        this.lastLowTimeSecond = -1;
        this.resources = null;
        this.hintCount = 0;
        this.glyphLayout = new GlyphLayout();

        // Has to run before any item title is read, since getItemTitle uses this resource
        // language.
        loadResources();
        this.camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        this.camera.position.set(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, 0);
        this.camera.update();

        this.levelId = levelNumber;
        this.isReplay = isReplay;
        this.itemsFound = 0;
        this.levelData = GameAssets.getInstance().getLevelData(levelId);

        levelMode = levelData.getFieldMode();
        // buildItemPool reads levelData, so it has to follow the line above.
        itemPool = buildItemPool();
        this.penaltyTimer = new PenaltyTimer();
        this.popups = new DoodleManager();
        hintTimer = new HintController();
        this.targetItemIds = new HashSet<>();
        this.queueTimer = new QueueTimer(game);
        this.itemSprites = new HashMap<>();
        for (ItemData item : GameAssets.getInstance().getItemsData().getItems()) {
            this.itemSprites.put(item.getId(),
                    new SpriteDrawable(GameAssets.getInstance().findDrawable(item.getId())));
        }

        //HUD, bottom bar
        hud = UiBuilder.build("game_screen", getWidth(), getHeight(), skin);
        bottomHud = hud.findGroup("bottom_hud");

        // Shows the hint price on the hint button.
        bottomHud.findGroup("bttn_hint").findLabel("coins_txt").setText(Integer.toString(getGameData().getPriceRemoveItem()));

        updateCoinsLabel();

        // Starts with the bottom bar moved off screen and the hint button without a listener;
        // setupHintButton slides the bar back after the goal popup closes.
        hideHintButton(false);

        stage.addActor(hud.getActor());
        // Seeded with the clock, so each play gets a different layout.
        this.random = new Random(System.currentTimeMillis());
        //fill the field
        initField();
        // INIT runs setFillStage(0), which fills the grid to the level's minimum density and
        // starts the clock at its full value; neither step needs the pixel sizes computed below.
        setPhase(GameState.INIT);
        //size
        gap = 0;

        // Cell width comes from the full screen width; for example, 1080 px and 6 columns give 180
        // px.
        this.squareW = (ScreenLayout.getInstance().getFullScreenWidth() - gap * (columns - 1)) / columns;

        // On screens up to 1.15 times the scaled window size, both branches cap the cell at the
        // scaled icon size.
        if (ScreenLayout.getInstance().getFullScreenWidth() <= ScreenLayout.getInstance().getWindowSizeScaled()) {
                this.squareW = Math.min(ScreenLayout.getInstance().getIconSizeScaled(), this.squareW);
        } else if (ScreenLayout.getInstance().getFullScreenWidth() <= ScreenLayout.getInstance().getWindowSizeScaled() *
                1.15f) {
                this.squareW = Math.min(ScreenLayout.getInstance().getIconSizeScaled(), this.squareW);
        }

        //padding
        this.squareW = Math.min(this.squareW, this.squareW);
        // Padding above and below the grid is a tenth of a cell, but at least 2 px; 180 px cells
        // give 18.
        this.padding = Math.max(2, this.squareW / 10);
        this.fieldWidth = columns * squareW + (columns - 1) * gap;
        this.fieldHeight = rows * squareW + (rows - 1) * gap;

        // shrink the cells until the field, both huds and the padding fit the screen height
        if (ScreenLayout.getInstance().getFullScreenHeight() <
                (fieldHeight + getBottomHudHeight() +
                        ScreenLayout.getInstance().getButtonAreaScaled() + 2 * padding)) {

            // Pixels missing before padding is counted; the value is only logged.
            int log = fieldHeight + getBottomHudHeight() + ScreenLayout.getInstance().getButtonAreaScaled() -
                            ScreenLayout.getInstance().getFullScreenHeight();

            Logger.get().warn("not enough space for banner: sh:" + ScreenLayout.getInstance().getFullScreenHeight() + " fh:" +
        			this.fieldHeight + " bh:" + getBottomHudHeight() + " uh:" + ScreenLayout.getInstance().getButtonAreaScaled()  + " need:" + log);

            // Starting at -1 makes the first pass test the unchanged width. Each later pass makes
            // cells 1 px smaller and recomputes padding, field size and offsets.
            int deltaSquareW = -1;
            int initialSquareW = this.squareW;
            do {
                deltaSquareW++;
                this.squareW = initialSquareW - deltaSquareW;
                this.padding = Math.max(2, this.squareW / 10);
                this.fieldWidth = columns * squareW + (columns - 1) * gap;
                this.fieldHeight = rows * squareW + (rows - 1) * gap;
                this.iX = (ScreenLayout.getInstance().getFullScreenWidth() - fieldWidth) / 2;
                int availableHeight = ScreenLayout.getInstance().getFullScreenHeight() - fieldHeight;
                this.offsetIyTop = availableHeight / 2;
                this.offsetIyBottom = offsetIyTop + availableHeight % 2;
            } while (ScreenLayout.getInstance().getFullScreenHeight() < (fieldHeight + getBottomHudHeight() +
                    ScreenLayout.getInstance().getButtonAreaScaled() + 2 * padding));

            if (deltaSquareW > 0) {
            	Logger.get().warn("decrease squareW by " + deltaSquareW);
    		}
        }
        //we need padding only top and bottom. left-right will use offset
        this.fieldHeight += 2 * padding;
        this.iX = (ScreenLayout.getInstance().getFullScreenWidth() - fieldWidth) / 2;
        // The leftover height is split between the two bars, with an odd pixel going to the
        // bottom. For example, 8 rows of 180 px plus 2 × 18 padding give 1476, so a 1920 px screen
        // leaves 222 for each bar.
        int availableHeight = ScreenLayout.getInstance().getFullScreenHeight() - fieldHeight;
        this.offsetIyTop = availableHeight / 2;
        this.offsetIyBottom = offsetIyTop + availableHeight % 2;
        // Must run before fieldBounds is built, because it may move the field by changing
        // offsetIyBottom.
        this.adjustOffsets();
        this.fieldBounds = new Rectangle(0, offsetIyBottom,
                ScreenLayout.getInstance().getFullScreenWidth(), fieldHeight);

        shapes = new DisposableBin();
        // The machine starts in GOAL, where update does nothing; the clock only runs after
        // hideGoalPopup switches to PLAY.
        stateMachine = new StateMachine<>(this, LevelPhase.GOAL);
        //init Goal popup
        UiGroup goalPopup = hud.findGroup("level_goal_popup");
        UiLabel goalText = goalPopup.findLabel("level_goal_txt");
        ((Label) goalText.getActor()).setWrap(true);

        String levelGoal = "";
        Language lang = game.getTranslator().getCurrentLanguage();
        // The goal count and the time depend on the stored difficulty; the same calls are repeated
        // wherever these values are needed.
        int goalNo = levelData.getItemsToFind(GameAssets.commonStorage.getSto().getDifficulty(), getGameData());
        int goalMins = levelData.getTime(GameAssets.commonStorage.getSto().getDifficulty(), getGameData());

        if (levelMode == GameMode.NONSTOP) {
            // Only Russian gets a plural suffix after the count; every other language gets an
            // empty string.
            String levelnoEnd = (lang == Language.RU) ? getPluralEnding(goalNo) : "";
            levelGoal = game.getTranslator().format("gs_level_goal_nonstop", goalNo, levelnoEnd, goalMins);
        }
        else if (levelMode == GameMode.TIMED) {
            String levelnoEnd = (lang == Language.RU) ? getPluralEnding(goalNo) : "";
            levelGoal = game.getTranslator().format("gs_level_goal_timed", goalNo, levelnoEnd, goalMins);
        }
        goalText.setText(levelGoal);

        //button
        hud.findButton("bttn_lgp_go").setClickListener(new UiButton.ClickListener() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor) {
                GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);
                // hideGoalPopup only starts the close animation; PLAY is set when its scale-down
                // finishes.
                game.onLevelGoalAccepted();
                hideGoalPopup(goalPopup);
            }
        });

        // With the origin at its centre, the popup grows from the middle: hidden at scale 0, it
        // waits 0.5 s and then scales to full size over 0.6 s.
        goalPopup.getActor().setOrigin((int) (goalPopup.getActor().getWidth() / 2), (int) (goalPopup.getActor().getHeight() / 2));
        goalPopup.getActor().setScale(0f);
        goalPopup.getActor().addAction(Actions.sequence(Actions.delay(0.5f),
                Actions.scaleTo(1f, 1f, 0.6f, Interpolation.pow3In)));

        // Applies translations to the HUD texts once the goal text is set.
        game.getTranslator().applyTo(hud);

        game.setBannerVisible(false);
        game.onGameplayStarted();
        // Logs a start event named with the difficulty, carrying the level number and the replay
        // flag.
        game.getServices().getEventLogger().logEvent("start_game_" + GameAssets.commonStorage.getSto().getDifficulty(),
                Integer.toString(levelNumber), Boolean.toString(isReplay));
    }

    /**
     * Draws every cell with a positive size at its grid slot; a sliding cell is shifted up by
     * getRatio() rows from its slot. For the target cell, the hint value is added to the square's
     * weight, which drawItem takes as the rotation angle, so an active hint turns the target item.
     */
    private void drawCells() {
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                Square cell = cells[y][x];
                if (cell == null || cell.getLabel() == null)
                    continue;
                float sizeFraction = cell.getFraction();
                if (sizeFraction > 0) {

                    float fx = iX + x * squareW + x * gap;
                    // The padding lifts row 0 above the bottom bar, matching getCellAt and
                    // getCellPosition.
                    float fy = offsetIyBottom + y * squareW + y * gap + padding;
                    if (cell.isRunning()) {
                        fy += (squareW + gap) * cell.getRatio();
                    }

                    float hintDoodleFraction = 0f;
                    if (this.hintTimer.getHint() != null) {
                        SquarePointer sp = this.targetCell;
                        if (sp != null && sp.getX() == x && sp.getY() == y) {
                            hintDoodleFraction = this.hintTimer.getHint().getValue();
                        }
                    }
                    drawItem(fx, fy, sizeFraction, hintDoodleFraction + cell.getWeight(), 1f, cell.getLabel());
                }
            }
        }
    }

    // the missed target grows and spins out, every other item fades away
    private void drawLoseAnimation() {
        // 216 matches the LOSE wait in updatePhase, so the animation lasts until finishLevel.
        int totalTicks = 216;

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                Square cell = cells[y][x];
                if (cell == null || cell.getLabel() == null)
                    continue;
                float sizeFraction = cell.getFraction();
                if (sizeFraction > 0) {
                    float fx = iX + x * squareW + x * gap;
                    float fy = offsetIyBottom + y * squareW + y * gap + padding;
                    if (cell.isRunning()) {
                        fy += (squareW + gap) * cell.getRatio();
                    }

                    if (this.targetCell != null) {
                        if (y == this.targetCell.getY() && x == this.targetCell.getX()) {
                            // The size grows linearly to twice normal at tick 216.
                            float diviation = 1 + stateTicks / (float) totalTicks;
                            sizeFraction = sizeFraction * diviation;

                            // The rotation factor falls from 1 ever faster. At tick 54 it is (216
                            // - 54 × 1.75) / 216 ≈ 0.56, and it hits 0 near tick 94, after which
                            // Math.max holds it at 0. The value named alpha is passed as the
                            // rotation argument.
                            float angle = (totalTicks - stateTicks * (1 + 3 * stateTicks / (float) totalTicks)) / (float) totalTicks;
                            float alpha = cell.getWeight() * Math.max(0, angle);

                            drawItem(fx, fy, sizeFraction, alpha, 1f, cell.getLabel());
                        } else {

                            // The other items fade linearly and are invisible from tick 108 on.
                            float alpha = Math.max(0, 1 - stateTicks * 2 / (float) totalTicks);
                            drawItem(fx, fy, sizeFraction, cell.getWeight(), alpha, cell.getLabel());
                        }
                    } else {
                        // Without a target cell, every item is drawn unchanged.
                        drawItem(fx, fy, sizeFraction, cell.getWeight(), 1, cell.getLabel());
                    }
                }
            }
        }
    }

    /**
     * Every item fades out the same way as the non-target items in the lose animation, and is
     * invisible from tick 108 of 216.
     */
    private void drawWinAnimation() {
        int totalTicks = 216;

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                Square cell = cells[y][x];
                if (cell == null || cell.getLabel() == null)
                    continue;
                float sizeFraction = cell.getFraction();
                if (sizeFraction > 0) {
                    float fx = iX + x * squareW + x * gap;
                    float fy = offsetIyBottom + y * squareW + y * gap + padding;
                    if (cell.isRunning()) {
                        fy += (squareW + gap) * cell.getRatio();
                    }


                    float alpha = Math.max(0, 1 - stateTicks * 2 / (float) totalTicks);
                    drawItem(fx, fy, sizeFraction, cell.getWeight(), alpha, cell.getLabel());
                }
            }
        }
    }

    /**
     * Activates the hint button once the goal popup is gone, and slides the bottom bar up by the
     * same distance hideHintButton moved it down.
     */
    private void setupHintButton() {
        bottomHud.findGroup("bttn_hint").setClickListener(new UiButton.ClickListener() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor) {
                // Without a target there is nothing to find or highlight, so the press costs
                // nothing.
                if (targetCell == null) {
                    return;
                }

                int tapCost = getGameData().getPriceRemoveItem();
                if (GameAssets.commonStorage.getSto().getCoins() >= tapCost) {
                    // NONSTOP spends the coins and runs onItemFound on the target at once. TIMED
                    // spends them only when hintTimer accepts the request; the hint then turns the
                    // target item in drawCells.
                    if (levelMode == GameMode.NONSTOP) {
                        GameAssets.commonStorage.getSto().changeCoins(-tapCost);
                        game.saveProgress();
                        updateCoinsLabel();

                        onItemFound(targetCell);
                    } else if (levelMode == GameMode.TIMED) {
                        if (hintTimer.requestHint()) {
                            GameAssets.commonStorage.getSto().changeCoins(-tapCost);
                            game.saveProgress();
                            updateCoinsLabel();
                        }
                    }
                    game.getServices().getEventLogger().logEvent("hint_" + GameAssets.commonStorage.getSto().getDifficulty(), Integer.toString(levelId), Integer.toString(++hintCount));
                }
                else {
                    // With too few coins, only a wrong sound and a notification follow, and no
                    // coins change.
                    GameAssets.getInstance().playSound(GameEvent.WRONG);
                    String text = game.getTranslator().getText("gs_not_enough_coins_notification");
                    game.getNotifications().send(text);
                }
            }
        });
        bottomHud.getActor().addAction(Actions.moveBy(0, bottomHud.getActor().getHeight() + getHeight() / 2.0f, 0.3f));
    }

    /**
     * The pool is the first getItemsPercent percent of the catalog, truncated; for 120 items at 25
     * percent it holds the first 30. The result is a new ArrayList built from the sublist.
     */
    private List<ItemData> buildItemPool() {
        ItemsData itemsData = GameAssets.getInstance().getItemsData();
        int poolSize = itemsData.getItems().size() * levelData.getItemsPercent() / 100;
        return new ArrayList<ItemData>(itemsData.getItems().subList(0, poolSize));
    }

    /**
     * A win pays the base win coins plus the bonus for 1, 2 or 3 stars, and 0 stars adds no bonus.
     * A replay divides the sum with integer division, so 20 + 30 with a divider of 2 gives 25.
     * finishLevel multiplies the result by the best streak step.
     */
    private int calculateCoinsReward(int stars, boolean isWin, boolean isReplay) {
        int result = 0;

        if (! isWin) {
            int itemsRequired = levelData.getItemsToFind(GameAssets.commonStorage.getSto().getDifficulty(), getGameData());
            // a lost level pays only when more than a third of the items were found
            if (itemsFound * 3 > itemsRequired) result += getGameData().getCoinsLoseLevel();
        } else {
            int coinsWin = getGameData().getCoinsWinLevel();
            result += coinsWin;

            switch (stars) {
                case 1:
                    result += getGameData().getCoinsOneStar();
                    break;
                case 2:
                    result += getGameData().getCoinsTwoStar();
                    break;
                case 3:
                    result += getGameData().getCoinsThreeStar();
                    break;
            }
        }

        if (isReplay) {result /= getGameData().getReplayCoinsDevider();}

        return result;
    }

    /**
     * Every phase change restarts stateTicks at 0; the INIT wait and the end animations count from
     * there.
     */
    private void setPhase(GameState phase) {
        levelPhase = phase;
        stateTicks = 0;

        switch (levelPhase) {
            case INIT:
                setFillStage(0);
                break;
            case INPUT:
                // INPUT picks the first target, excluding the current target id if there is one.
                this.chooseNewTarget(getTargetSet());
                this.queueTimer.reset();
                // -1 keeps the multiplier text hidden until a streak step sets it.
                this.multiplierTicks = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Turns the result into stored stars and coins, then opens the next screen. The star rating
     * uses elapsed seconds, penalties included. A loss uses -1 stars, which calculateCoinsReward
     * ignores.
     */
    private void finishLevel(boolean isWin) {
        int profileStars = GameAssets.commonStorage.getSto().getStars(this.levelId);
        int timeLeftSeconds = (int) (this.elapsedTicks / 60L);
        int earnedStars = isWin ? calculateStars(timeLeftSeconds, this.levelData, this.levelId) : -1;
        int coinsToAdd = calculateCoinsReward(earnedStars, isWin, this.isReplay);
        boolean isNewRecord = earnedStars > profileStars;

        //profiles and coins update
        if ((isWin && isNewRecord) || coinsToAdd > 0) {
            if (isWin && isNewRecord) {
                GameAssets.commonStorage.getSto().setStars(this.levelId, earnedStars);
            }
            if (coinsToAdd > 0) {

                // The coins added are the reward times the highest streak step, while
                // EndRoundOverlay receives the unmultiplied reward and the step as separate
                // values.
                GameAssets.commonStorage.getSto().changeCoins((this.queueTimer.getMaxStep()) * coinsToAdd);
            }
            this.game.saveProgress();
        }

        // The completion counter and a second save run on every finish, win or loss.
        GameAssets.commonStorage.getSto().incGamesCompleted(isWin);
        this.game.saveProgress();

        // A first-time win of level 49 opens EndGameOverlay instead of the round summary.
        if ((isWin && !this.isReplay) && (this.levelId == 49)) {
            this.game.getScreenManager().change(new EndGameOverlay(this.game),
                    ScreenTransitions.TransitionMode.REGULAR, ScreenTransitions.TransitionDirection.TRANSITION_LEFT);
        } else {
            this.game.getScreenManager().change(new EndRoundOverlay(this.game,
                            isWin, this.isReplay, coinsToAdd, this.queueTimer.getMaxStep(), earnedStars, this.levelId),
                    ScreenTransitions.TransitionMode.REGULAR, ScreenTransitions.TransitionDirection.TRANSITION_LEFT);
        }
    }

    /**
     * Raises the target density and adds items to reach it; only stage 0 also resets the clock.
     * The clock starts at getTime() × 60 + 59 ticks, so a time of 90 gives 5459, and the display
     * reads 1:30 for the whole first second.
     */
    private void setFillStage(int stage) {
        fillStage = stage;
        Logger.get().debug("setLevel no " + stage);
        this.fillField();

        if (fillStage == 0) {
            int minutes = 1 * this.levelData.getTime(GameAssets.commonStorage.getSto().getDifficulty(), getGameData());
            this.timeLeft = 1 * 60 * minutes + 60 - 1;
            this.elapsedTicks = 0L;
        }
    }

    /**
     * Each column is scanned from row 1 upwards, and an item whose slot below is null starts a
     * 9-tick slide and moves down one row. Its old slot gets an empty paused square, so items
     * above it wait for that square to be removed, and a gap closes one row per slide. Each null
     * top slot is then refilled by spawnItemInColumn.
     */
    private void dropItems() {
        //for all columns
        for (int x = 0; x < columns; x++) {
            for (int y = 1; y < rows; y++) {
                if (cells[y][x] != null && cells[y][x].canStart()) {
                    if (cells[y - 1][x] == null) {
                        cells[y][x].start(9);//starts slide to a lower cell
                        cells[y - 1][x] = cells[y][x];
                        cells[y][x] = new Square(null, 0);

                        // paused cells are removed from the field
                        // once their animation is finished
                        cells[y][x].setPaused(true);

                        // fix the target
                        SquarePointer sp = this.targetCell;
                        if (sp != null) {
                            if (sp.getY() == y && sp.getX() == x) {
                                this.targetCell = new SquarePointer(cells[y - 1][x], y - 1, x);
                            }
                        }
                    }
                }
            }
        }

        int newItems = 0;
        for (int x = 0; x < this.getColumns(); x++) {
            newItems += this.spawnItemInColumn(x);
        }

        if (newItems > 0) {
            // Each empty square spawned on top is made up for by an item in a random free cell,
            // with no appear delay.
            fillRandomCells(newItems, false);
        }
    }

    /**
     * Fills a null top slot. Half the time it places an empty square and returns 1, so dropItems
     * places one item elsewhere; otherwise it places a random pool item and starts it with
     * start(9), as a sliding item is.
     */
    private int spawnItemInColumn(int col) {
        if (cells[rows - 1][col] != null) return 0;
        // luck runs from 0 to 99, so 50 and up, half the range, takes the empty branch.
        int luck = Math.abs(random.nextInt()) % 100;
        if (luck >= 50) {
            cells[rows - 1][col] = new Square(null, 0);

            // an empty cell was added on top,
            // so an item is placed in a random free cell instead
            return 1;
        }

        ItemData cell = pickRandomItem();

        float rot = 0;
        if (cell != null && cell.isRotation()) {
            // Only items flagged for rotation are turned, using the level's rotate type.
            int rotateType = levelData.getRotateType();
            rot = this.randomRotation(rotateType);
        }

        cells[rows - 1][col] = new Square(cell.getId(), rot);
        cells[rows - 1][col].start(9);

        return 0;
    }

    /**
     * Cells animate in every phase, while each phase waits on stateTicks.
     */
    private void updatePhase() { //CLOCK
        ++this.stateTicks;
        updateCells();
        switch (levelPhase) {
            case INIT:
                if (stateTicks >= 120)
                    setPhase(GameState.INPUT);
                break;
            case INPUT:
                // Only INPUT advances the streak timer.
                queueTimer.tick();
                break;
            case LOSE:
                if (stateTicks >= 216)
                    finishLevel(false);
                break;
            case WIN:
                if (stateTicks >= 216)
                    finishLevel(true);
                break;
            default:
                break;
        }
    }

    /**
     * Picks a random usable cell whose item is not excluded, falling back to any usable cell; if
     * there is none, the old target stays. The new title starts its 9-tick slide, after the old
     * title's slide-out when there was one. targetCell is then looked up again by id, so it may be
     * another cell showing the same item.
     */
    private void chooseNewTarget(Set<String> priorityIds) {
        SquarePointer sp = findCellForTarget(priorityIds);
        if (sp == null) {
            Logger.get().warn("cannot chooseItemToFind!!!");
            sp = findCellForTarget(null);
            if (sp == null) {
                Logger.get().warn("cannot chooseItemToFind 22222222222!!!");
                return;
            }
        }

        previousTargetId = targetItemId;
        targetItemId = sp.getSquare().getLabel();
        if (previousTargetId != null) {
            previousTargetTicks = 9;
        }
        newTargetTicks = 9;
        targetCell = this.findTargetCell();
        if (targetCell == null) Logger.get().warn("cannot getSquarePointerToFind!!");
    }

    private void updateCells() { //FILL/DROP FIELD
        // advances every cell's animation; when a cell finished appearing
        // or left the field, the items above it are dropped
        boolean doDrop = false;
        for (int x = 0; x < this.getColumns(); x++) {
            for (int y = 0; y < this.getRows(); y++) {
                if (this.cells[y][x] != null) {
                    // A zero from advance plays the appear sound. A result of 2 asks for a drop
                    // and removes a paused square.
                    int moveResult = cells[y][x].advance();

                    if (moveResult != 0) {
                        if (moveResult == 2) {
                            if (cells[y][x].isPaused()) cells[y][x] = null;
                            doDrop = true;
                        }
                    } else {
                        GameAssets.getInstance().playSound(GameEvent.ITEM_APPEAR);
                    }

                    // Tick states 3 and 4 also ask for a drop, and state 4 also clears a paused
                    // square directly above.
                    int state = cells[y][x].tick();
                    if (state == 3) {
                        doDrop = true;
                    } else if (state == 4) {
                        if (y < rows - 1) {
                            if (cells[y + 1][x].isPaused())
                                cells[y + 1][x] = null;
                        }
                        doDrop = true;
                    }
                }
            }
        }

        // The drop runs once after the whole scan, so all cells advance before any item moves.
        if (doDrop) dropItems();
    }

    /**
     * Fills the full screen with a light cream colour and draws a square grid of lines spaced a
     * quarter of the scaled footer height. The x origin comes from converting the stage point
     * (-uiWidth / 2, 0) to screen coordinates.
     */
    public static void drawBackground(final DisposableBin shapes, final Stage stage, final float uiWidth) {
        Vector2 pos1 = new Vector2(0 - uiWidth / 2, 0);
        stage.stageToScreenCoordinates(pos1);
        shapes.begin(DisposableBin.ShapeType.Filled);
        shapes.setColor(new Color(0.988f, 0.953f, 0.925f, 1));
        shapes.rect(0 + pos1.x, 0, ScreenLayout.getInstance().getFullScreenWidth(),
                ScreenLayout.getInstance().getFullScreenHeight());
        shapes.end();

        // grid lines
        shapes.begin(DisposableBin.ShapeType.Line);
        shapes.setColor(new Color(0.9490196f, 0.90588236f, 0.84705883f, 1));
        int fLineH = ScreenLayout.getInstance().getFooterHeightScaled() / 4;

        for (int i = 0; i < ScreenLayout.getInstance().getFullScreenWidth(); i += fLineH) {
            shapes.line(pos1.x + i, 0, pos1.x + i, ScreenLayout.getInstance().getFullScreenHeight());
        }

        for (int i = 0; i < ScreenLayout.getInstance().getFullScreenHeight(); i += fLineH) {
            shapes.line(pos1.x + 0, i, pos1.x + ScreenLayout.getInstance().getFullScreenWidth(), i);
        }
        shapes.end();
    }

    /**
     * Draws in a fixed order: background, then the clipped field and found-item popups, then the
     * bars over the field edges, then the HUD text and multiplier, and last the stage with the HUD
     * actors. Clipping is skipped during WIN and LOSE, so the growing target can leave the field.
     */
    @Override
    public void render() {
        GameScreen.drawBackground(shapes, stage, getWidth());

        if (levelPhase != GameState.LOSE && levelPhase != GameState.WIN) {
            ScissorStack.pushScissors(fieldBounds);
        }

        // The screen-sized camera from the constructor makes cell coordinates screen pixels with y
        // pointing up.
        batch.setProjectionMatrix(camera.combined);

        batch.begin();
        shapes.begin(DisposableBin.ShapeType.Filled);
        switch (levelPhase) {
            case INIT:
                drawInitial();
                break;
            case INPUT:
                drawCells();
                break;
            case LOSE:
                drawLoseAnimation();
                break;
            case WIN:
            	drawWinAnimation();
                break;
            default:
                break;
        }

        drawPopups();

        shapes.end();
        batch.end();

        //clear mask
        if (levelPhase != GameState.LOSE && levelPhase != GameState.WIN) {
            ScissorStack.popScissors();
        }
        //bars
        shapes.begin(DisposableBin.ShapeType.Filled);
        drawBars();
        shapes.end();

        batch.begin();
        shapes.begin(DisposableBin.ShapeType.Filled);
        drawHud();
        drawMultiplier();
        shapes.end();
        batch.end();
        super.render();
    }

    /**
     * Returns false once timeLeft reaches 0, which update treats as a loss. Otherwise it counts
     * the tick and derives a fill stage from both progress and time, keeping the higher of the
     * two; the stage only rises, up to 3.
     */
    private boolean tickTimer() {
        --this.timeLeft;
        if (timeLeft > 0) {
            ++this.elapsedTicks;
            int second = (int) (elapsedTicks / 60L);
            int itemsToFind = levelData.getItemsToFind(GameAssets.commonStorage.getSto().getDifficulty(), getGameData());
            int levelMins = levelData.getTime(GameAssets.commonStorage.getSto().getDifficulty(), getGameData());
            int newFill;

            // fill stage according to the items found
            int itemsFillPart = 1 + 3 * itemsFound / itemsToFind;
            itemsFillPart = Math.max(0, Math.min(3, itemsFillPart));
            // fill stage according to the time passed
            int ticksPart = 0;

            if (levelMode == GameMode.TIMED) {
                // Elapsed seconds per quarter of the level time; a time of 80 gives one stage
                // every 20 s. NONSTOP quarters the per-item time times the item count instead.
                ticksPart = second / (levelMins / 4);
            } else if (levelMode == GameMode.NONSTOP) {
                ticksPart = second / ((itemsToFind * levelMins) / 4);
            }

            newFill = Math.max(ticksPart, itemsFillPart);

            if (newFill > fillStage && newFill <= 3) {
                setFillStage(newFill); //then fill the field
            }

            return true;
        }

        return false;
    }

    private void drawBars() {
        if (this.levelPhase != GameState.LOSE && this.levelPhase != GameState.WIN) {
            shapes.setColor(Color.BLACK);
            shapes.rect(0, 0, ScreenLayout.getInstance().getFullScreenWidth(),
                    offsetIyBottom);

            // the top bar blinks red after a penalty
            if (this.penaltyTicks > 0) {
                // angle runs from 0 to 1 over the 30 ticks, and on rises to 1 at the midpoint and
                // falls back. With 15 ticks left the bar is full red; near 30 or 0 the red is
                // close to 0.
                float angle =
                        1 - this.penaltyTicks / (float) 30;

                float on = (angle < 0.5) ? angle * 2 : 1 - (angle * 2 - 1);
                shapes.setColor(on, 0f, 0f, 0.75f);
            }

            shapes.rect(0, ScreenLayout.getInstance().getFullScreenHeight() - offsetIyTop,
                    ScreenLayout.getInstance().getFullScreenWidth(), offsetIyTop);
        }
    }

    private void drawHud() {
        if (levelPhase == GameState.LOSE || levelPhase == GameState.WIN) return;

        BitmapFont fnt100 = Assets.getInstance().getFont("white_100");
        float oldSx100 = fnt100.getScaleX();
        float oldSy100 = fnt100.getScaleY();

        // The font is scaled by the inverse of the layout scale; every scale change below is
        // undone at the end, so the shared font keeps its scale.
        fnt100.getData().setScale(1.0f / ScreenLayout.getInstance().getScale());

        //timer ON TOP
        int sec = (int) (timeLeft / 60L);
        int min = (int) (sec / 60);
        sec = sec % 60;
        // For example, 5459 ticks are 90 s, shown as 1:30.
        String time = min + ":" + ((sec < 10) ? "0" : "") + sec;
        glyphLayout.setText(fnt100, time);
        // The clock's text height spaces the two lines above the field: the label sits 2.2 heights
        // up, and the item title 1.1.
        float strHeight = glyphLayout.height;
        fnt100.draw(batch, time, ScreenLayout.getInstance().getFullScreenWidth() - glyphLayout.width - 5,
                ScreenLayout.getInstance().getFullScreenHeight() - 2);

        int itemsToFind = levelData.getItemsToFind(GameAssets.commonStorage.getSto().getDifficulty(), getGameData());
        //items found
        fnt100.draw(batch, itemsFound + "/" + itemsToFind, 5, ScreenLayout.getInstance().getFullScreenHeight() - 2);

        String pauseTxt = "||";
        glyphLayout.setText(fnt100, pauseTxt);
        fnt100.draw(batch, pauseTxt, (ScreenLayout.getInstance().getFullScreenWidth() - glyphLayout.width) / 2,

                ScreenLayout.getInstance().getFullScreenHeight() - 2);

        String objectToFind = game.getText("gs_object_to_find_lbl");
        float scaleX = fnt100.getScaleX();
        float scaleY = fnt100.getScaleY();

        glyphLayout.setText(fnt100, objectToFind);
        // Text wider than the screen after a 4 percent margin is shrunk: 1200 px against 1080
        // gives a divisor of 1248 / 1080 ≈ 1.16.
        if (glyphLayout.width * 1.04f > ScreenLayout.getInstance().getFullScreenWidth()) {
            float scale = (glyphLayout.width * 1.04f) /
                    ScreenLayout.getInstance().getFullScreenWidth();
            fnt100.getData().setScale(fnt100.getScaleX() / scale);
            glyphLayout.setText(fnt100, objectToFind);
        }
        fnt100.draw(batch, objectToFind, (ScreenLayout.getInstance().getFullScreenWidth() - glyphLayout.width) / 2,
                ScreenLayout.getInstance().getFullScreenHeight() + 2 - offsetIyTop + strHeight * 1.1f * 2);
        fnt100.getData().setScale(scaleX, scaleY);

        // the previous target slides out to the left, the new one slides in from the right
        String item = "";
        if (previousTargetTicks>0) {
            item = getItemTitle(previousTargetId);
            // iD grows from 0 to about 0.89 as the ticks fall from 9 to 1, moving the old title
            // from the centre towards fully off the left edge.
            float iD = (1 - previousTargetTicks / (float) 9);
            glyphLayout.setText(fnt100, item);
            fnt100.draw(batch, item,
                    (ScreenLayout.getInstance().getFullScreenWidth() - glyphLayout.width) / 2 -
                            ((ScreenLayout.getInstance().getFullScreenWidth() - glyphLayout.width) / 2 + glyphLayout.width) * iD,
                    ScreenLayout.getInstance().getFullScreenHeight() + 2 - offsetIyTop +
                            strHeight * 1.1f * 1);
        } else if (newTargetTicks > 0) {
            item = getItemTitle(targetItemId);
            // iD falls from 1 to 1/9, so the new title moves from just off the right edge to the
            // centre.
            float iD = (float) newTargetTicks / (float) 9;
            glyphLayout.setText(fnt100, item);
            fnt100.draw(batch, item,
                    (ScreenLayout.getInstance().getFullScreenWidth() - glyphLayout.width) / 2 +
                            ((ScreenLayout.getInstance().getFullScreenWidth() - glyphLayout.width) / 2 + glyphLayout.width) * iD,
                    ScreenLayout.getInstance().getFullScreenHeight() + 2 - offsetIyTop + strHeight * 1.1f * 1);
        } else if (targetItemId != null){
            item = getItemTitle(targetItemId);

            glyphLayout.setText(fnt100, item);
            // The resting title gets the same fit-to-width shrink; the scale is restored at the
            // end.
            if (glyphLayout.width * 1.04f > ScreenLayout.getInstance().getFullScreenWidth()) {
                float scale = (glyphLayout.width * 1.04f) /
                        ScreenLayout.getInstance().getFullScreenWidth();
                fnt100.getData().setScale(fnt100.getScaleX() / scale);
                glyphLayout.setText(fnt100, item);
                fnt100.draw(batch, item, (ScreenLayout.getInstance().getFullScreenWidth() - glyphLayout.width) / 2,
                        ScreenLayout.getInstance().getFullScreenHeight() + 2 - offsetIyTop +
                                strHeight * 1.1f * 1);
            } else {
                fnt100.draw(batch, item, (ScreenLayout.getInstance().getFullScreenWidth() - glyphLayout.width) / 2,
                        ScreenLayout.getInstance().getFullScreenHeight() + 2 - offsetIyTop +
                                strHeight * 1.1f * 1);
            }
        }

        fnt100.getData().setScale(oldSx100, oldSy100);
    }

    /**
     * The size makes "2x" fill half the screen width, times 1 - (ticks / 2) / 54 with integer
     * halving: 54 ticks give 0.5 and 1 tick gives 1, so the text grows to full size as the ticks
     * run out. The text drawn is the current streak step, centred on the field.
     */
    public void drawMultiplier() {

        if (levelPhase != GameState.INPUT) return;
        if (multiplierTicks <= 0) return;
        String multiplier = "2x";
        BitmapFont fnt100 = Assets.getInstance().getFontFor("white_100", Resolution.FHD_1920x1080);
        float oldSx100 = fnt100.getScaleX();
        float oldSy100 = fnt100.getScaleY();
        glyphLayout.setText(fnt100, multiplier);

        // the text shrinks while the multiplier ticks run out
        float scale = (ScreenLayout.getInstance().getFullScreenWidth() / 2 /
                glyphLayout.width) * (1 - multiplierTicks / 2 / (float) 54);
        fnt100.getData().setScale(scale);
        multiplier = queueTimer.getMaxStep()+"x";
        glyphLayout.setText(fnt100, multiplier);

        fnt100.draw(batch, multiplier, iX + fieldWidth / 2 - glyphLayout.width / 2, offsetIyBottom + fieldHeight / 2 + glyphLayout.height / 2);

        fnt100.getData().setScale(oldSx100, oldSy100);
    }


    /**
     * Reloads the resource language on every activation, so titles follow the current setting.
     * After a pause it restores the saved state and tells the game that play resumed.
     */
    @Override
    public void onActivated(boolean isPop) {
        super.onActivated(isPop);
        loadResources();

        if (this.isPaused()) {
            this.restoreState();
            this.game.onGameplayStarted();
        }
    }

    /**
     * Pauses when on top and not already paused: it saves the current LevelPhase, switches to
     * PAUSE and shows the cached pause overlay or a new PauseScreen. touchDown and onBackPressed
     * call it directly with true.
     */
    @Override
    public void onStackChanged(boolean isTop) {
        Logger.get().info("GameScreen try pause isPauseable:" + this.isPauseable() + " isOnTop:" + isTop);
        if (isTop && isPauseable()) {
            Logger.get().info("GameScreen pause");
            this.savePreviousState();
            changeState(LevelPhase.PAUSE);
            this.game.getScreenManager().showOverlay(this.pauseScreen == null ?
                    new PauseScreen(this.game) : this.pauseScreen, ScreenTransitions.TransitionMode.OVERLAY, true);
            this.pauseScreen = null;
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (isVisible) {
            game.onScreenReady();
        }
    }

    @Override
    public void onStateEntered(LevelPhase state) {

    }

    @Override
    public void onStateExited(LevelPhase state) {
        switch (state) {
        }
    }


    /**
     * Counts squares that report ready; fillField subtracts this from the required count.
     */
    public int countPresentItems() {
        int count = 0;
        for (int y = 0; y < this.getRows(); y++) {
            for (int x = 0; x < this.getColumns(); x++) {
                if (this.cells[y][x] != null && this.cells[y][x].isReady()) {
                    count++;
                }
            }
        }
        return count;
    }

    public int getRequiredFill() {
        int totalCells = getCellCount();
        int required = 0;

        // grows from the min fill to the max fill over three stages
        if (fillStage < 3) {
            // For example, 48 cells at 50 and 80 percent give 24 and 38; a third of the range is
            // 4, so stages 0 to 2 need 24, 28 and 32, and stage 3 needs the full 38.
            int minBase = (int) ((float) totalCells * ((float) this.levelData.getMinFill() / 100));
            int maxBase = (int) ((float) totalCells * ((float) this.levelData.getMaxFill() / 100));
            int pointsRange = maxBase - minBase;
            int part = pointsRange / 3;
            required = minBase + part * fillStage;
            if (required > totalCells) required = totalCells;
        } else {
            required = (int) ((float) totalCells * ((float) this.levelData.getMaxFill() / 100));
        }
        return required;
    }

    private void fillField() {
        int present = countPresentItems();
        int required = getRequiredFill();
        // A negative difference adds nothing, since fillRandomCells only loops while the count is
        // positive.
        int add = required - present;

        Logger.get().debug("fillField present: " + present + " required:" + required + " add:" + add);
        fillRandomCells(add, true);
    }

    /**
     * Each item goes to a random configurable square; once none is left, the remaining count is
     * logged with a dump of the field and dropped. With shuffle, each item gets a random delay of
     * up to 119 ticks, so a fill does not appear all at once.
     */
    private void fillRandomCells(int cellsToReady, boolean shuffle) {
        while (cellsToReady > 0) {
            SquarePointer sp = this.findEmptyCell();
            if (sp == null) {
                Logger.get().debug("fillRandomCells lost " + cellsToReady + " items");
                this.traceField();
                break;
            }

            float rot = 0;

            ItemData item = pickRandomItem();
            if ((item != null) && (item.isRotation())) {
                int rotateType = levelData.getRotateType();
                rot = this.randomRotation(rotateType);
            }

            sp.getSquare().configure(item.getId(), rot, shuffle ? this.randomDelay() : 0, 19);
            cellsToReady--;
        }
    }

    // ids to skip when choosing the next target: the current target
    private Set<String> getTargetSet() {
        // Returns the shared targetItemIds, so a caller must finish with it before the next call.
        this.targetItemIds.clear();
        if (this.targetItemId != null)
            this.targetItemIds.add(this.targetItemId);
        return this.targetItemIds;
    }

    private String getItemTitle(String id) {
        ItemData data = GameAssets.getInstance().getItemsData().getItem(id);
        // Picks the title for the resource language code, passing "???" as the fallback argument.
        return Translations.select(resources.getCode(), data.getTitle(), "???");
    }

    /**
     * Picks a random usable cell whose label is not in priorityBubbleIds.
     *
     * @param priorityBubbleIds labels to skip, or null to accept any
     * @return the chosen cell, or null if there is none
     */
    private SquarePointer findCellForTarget(Set<String> priorityBubbleIds) {
        List<SquarePointer> pointers = new ArrayList<SquarePointer>();

        for (int y = 0; y < this.getRows(); y++) {
            for (int x = 0; x < this.getColumns(); x++) {
                if (
                        this.cells[y][x] != null &&
                                this.cells[y][x].isUsable() &&
                                (priorityBubbleIds == null || !priorityBubbleIds.contains(this.cells[y][x].getLabel()))
                ) {
                    pointers.add(new SquarePointer(this.cells[y][x], y, x));
                }
            }
        }

        if (pointers.isEmpty()) {
            return null;
        }

        // Shuffling and taking the first gives each candidate the same chance; the two searches
        // below pick the same way.
        Collections.shuffle(pointers);
        return pointers.iterator().next();
    }

    /**
     * Candidates are non-null squares that accept configure; null slots are left for dropItems to
     * fill.
     */
    private SquarePointer findEmptyCell() {
        List<SquarePointer> pointers = new ArrayList<SquarePointer>();
        for (int y = 0; y < this.getRows(); y++) {
            for (int x = 0; x < this.getColumns(); x++) {
                if (
                        this.cells[y][x] != null
                                && this.cells[y][x].canConfigure()
                ) {
                    pointers.add(new SquarePointer(this.cells[y][x], y, x));
                }
            }
        }

        if (pointers.isEmpty()) {
            return null;
        }

        Collections.shuffle(pointers);
        return pointers.iterator().next();
    }

    /**
     * Returns a random usable cell showing the target id, or null when there is no target.
     */
    private SquarePointer findTargetCell() {
        if (this.targetItemId == null) {
            return null;
        }
        List<SquarePointer> pointers = new ArrayList<SquarePointer>();
        for (int y = 0; y < this.getRows(); y++) {
            for (int x = 0; x < this.getColumns(); x++) {
                if (
                        this.cells[y][x] != null
                                && this.cells[y][x].isUsable()
                                && this.cells[y][x].getLabel().equals(this.targetItemId)
                ) {
                    pointers.add(new SquarePointer(this.cells[y][x], y, x));
                }
            }
        }

        if (pointers.isEmpty()) {
            return null;
        }

        Collections.shuffle(pointers);
        return pointers.iterator().next();
    }

    /**
     * Uniform over the pool; returns null for an empty pool.
     */
    private ItemData pickRandomItem() {
        if (itemPool.isEmpty()) return null;
        int index = random.nextInt(itemPool.size());
        return itemPool.get(index);
    }

    /**
     * Returns degrees in steps of 90. Type 0 keeps items upright, and any type above 1 allows all
     * four quarter turns.
     */
    private float randomRotation(int rotationType) {
        int i = 0;
        if (rotationType == 0) {
            return 0;
        } else if (rotationType == 1) {
            // 0, 90 or 270 degrees
            i = Math.abs(random.nextInt()) % 3;
            if (i == 2) i++;
        } else {
            i = Math.abs(random.nextInt()) % 4;
        }
        return i * 90;
    }

    private int randomDelay() {
        return (Math.abs(random.nextInt()) % 120);
    }

    /**
     * Scans every slot's rectangle in field coordinates, with y pointing up. The pointer may hold
     * a null square for an empty slot, which touchDown rejects; taps in the padding or the bars
     * match nothing and give null.
     */
    private SquarePointer getCellAt(float x, float y) {
        Rectangle cell = new Rectangle();

        for (int j = 0; j < this.getRows(); j++) {
            for (int i = 0; i < this.getColumns(); i++) {
                // The cell rectangles are built with the padding offset used when drawing.
                cell.set(
                        this.iX + (this.squareW + this.gap) * i,
                        this.offsetIyBottom + (this.gap + this.squareW) * j + this.padding,
                        this.squareW,
                        this.squareW
                );

                if (cell.contains(x,y)) {
                    return new SquarePointer(this.cells[j][i], j, i);
                }
            }
        }

        return null;
    }

    private int getColumns() {
        return columns;
    }

    private int getRows() {
        return rows;
    }

    private int getCellCount() {
        return this.getRows() * this.getColumns();
    }

    /**
     * Uses the same formula as getCellAt and drawCells, giving the lower-left corner of the slot
     * for the popup.
     */
    private Vector2 getCellPosition(SquarePointer pointer) {
        return new Vector2(
                iX + (gap + this.squareW) * pointer.getX(),
                offsetIyBottom + (gap + this.squareW) * pointer.getY() + padding
        );
    }

    private GameData getGameData() {
        return this.game.getGameData();
    }

    private void onItemFound(SquarePointer target) {
        GameAssets.getInstance().playSound(GameEvent.ITEM_FOUND);

        target.getSquare().logState();

        this.penaltyTimer.reset();

        this.itemsFound += 1;

        int allItems = levelData.getItemsToFind(GameAssets.commonStorage.getSto().getDifficulty(), getGameData()) ;
        boolean levelFinished = (this.itemsFound >= allItems);


        // The slot is cleared before dropItems, so the items above fall into it, and before
        // chooseNewTarget, so the found cell cannot be picked again.
        this.cells[target.getY()][target.getX()] = null;
        this.dropItems();
        // Each find advances the streak; a positive new step shows the multiplier for 54 ticks,
        // unless this find ends the level.
        int newMult = this.queueTimer.advance();
        if (newMult > 0 && !levelFinished) {
            Logger.get().debug("newMult:" + newMult);
            this.multiplierTicks = 54;
            GameAssets.getInstance().playSound(GameEvent.SCORE_MULT);
        }

        Vector2 originPx = this.getCellPosition(target);

        // The popup reads the square held by the pointer, which still exists after its slot was
        // cleared.
        this.popups.spawn(
                this.targetItemId,
                originPx.x,
                originPx.y,
                this.squareW,
                this.squareW,
                target.getSquare().getWeight()
        );

        this.hintTimer.reset();
        // The found item's id is excluded, so the next target differs whenever another item is on
        // the field.
        this.chooseNewTarget(this.getTargetSet());
        if (levelMode == GameMode.NONSTOP) {
            // NONSTOP refills the clock to the full per-item time after each find, using the same
            // formula as setFillStage(0).
            this.timeLeft = this.levelData.getTime(GameAssets.commonStorage.getSto().getDifficulty(), getGameData()) * 60 * 1 + 60 - 1;
        }

        //win once enough items are found
        if (levelFinished) {
            GameAssets.getInstance().playSoundWithVolume(GameEvent.WIN, 0.5f);
            hideHintButton(true);
            setPhase(GameState.WIN);
            changeState(LevelPhase.END_LEVEL);
        }
    }

    /**
     * Removes the click listener and moves the bottom bar down by its own height plus half the
     * screen height; setupHintButton moves it back by the same amount.
     */
    private void hideHintButton(boolean animate) {
        bottomHud.findGroup("bttn_hint").setClickListener(null);
        if (animate) {
            bottomHud.getActor().addAction(Actions.moveBy(0, -bottomHud.getActor().getHeight() - getHeight() / 2.0f, 0.3f));
        }
        else bottomHud.getActor().moveBy(0, -bottomHud.getActor().getHeight() - getHeight() / 2.0f);
    }

    private void hideGoalPopup(UiGroup popup) {
        // The inline action runs once after the 0.3 s scale-down, since returning true ends it; it
        // then hides the popup, enters PLAY and activates the hint button.
        popup.getActor().addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.3f, Interpolation.pow3In),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        popup.setVisible(false);
                        stateMachine.setState(LevelPhase.PLAY);
                        setupHintButton();
                        return true;
                    }
                }));
    }

    /**
     * Logs one line per row, from the bottom row up, using each square's string form.
     */
    private void traceField() {
        Logger.get().debug("--------------___traceField-----------------");
        for (int y = 0; y < this.cells.length; y++) {
            StringBuffer sb = new StringBuffer();
            for (int x = 0; x < this.cells[y].length; x++) {
                sb.append(this.cells[y][x]);
            }
            Logger.get().debug(sb.toString());
        }
        Logger.get().debug("--------------___traceField end-----------------");
    }

    private void drawInitial() {
        drawCells();
    }

    private float applyPercent(float value, int percent) {
        // Float arithmetic: 2.0 with 20 percent gives 2.4.
        return value + value * percent / 100;
    }

    /**
     * Compares seconds per found item, raised by a percentage margin, against the allowed seconds
     * per item. The first of the three-, two- and one-star margins that stays below the limit
     * decides the rating, otherwise 0. The allowed time is the level time in TIMED, and in NONSTOP
     * the per-item time times the item count over the NONSTOP divider, truncated.
     */
    public int calculateStars(int levelTimeSeconds, LevelData levelData, int levelNumber) {
        int itemsLogic = levelData.getItemsToFind(GameAssets.commonStorage.getSto().getDifficulty(), getGameData());
        int minLevelTime = levelData.getTime(GameAssets.commonStorage.getSto().getDifficulty(), getGameData());
        float secPerItem = (float) levelTimeSeconds / (float) itemsLogic;

        float maxMinLevelTime = (levelMode == GameMode.NONSTOP) ?
                (int) ((float) minLevelTime * ((float) itemsLogic / (float) getGameData().getNonstopMaxTimeDevider())
                ) : minLevelTime;
        float maxSecPerItem = maxMinLevelTime / (float)itemsLogic;

        // earlier levels allow a wider offset
        int currentLevelNumber = 40 - (levelNumber - 9);
        // Level 9 gives 40, falling by one per level to 0 at level 49; with a weight of 40, level
        // 9 gets a factor of 2, so a 10 percent margin becomes 20.
        float levelComplexityTime = 1 + (float) currentLevelNumber / getGameData().getLevelComplexityWeight();

        Logger.get().debug("calcEarnedStars avgSecPerItem:" + secPerItem
                + " avgMaxSecPerItem:" + maxSecPerItem + " levelComplexityTime:" + levelComplexityTime);

        // For example, 2.0 s per item with a 20 percent margin is 2.4, which must stay below the
        // limit for three stars.
        if (applyPercent(secPerItem, (int) (getGameData().getThreeStarsPercentOffset() * levelComplexityTime))
                < maxSecPerItem) {
            return 3;
        }
        if (applyPercent(secPerItem, (int) (getGameData().getTwoStarsPercentOffset() * levelComplexityTime))
                < maxSecPerItem) {
            return 2;
        }
        if (applyPercent(secPerItem, (int) (getGameData().getOneStarsPercentOffset() * levelComplexityTime))
                < maxSecPerItem) {
            return 1;
        }
        return 0;
    }

    /**
     * Draws each found-item popup at its own position with a size fraction of 1; its scale goes in
     * as the rotation argument and its alpha as the opacity.
     */
    public void drawPopups() {
        for(Doodle doodle : this.popups.getDoodles()) {

            drawItem(doodle.getX(), doodle.getY(), 1.0f, doodle.getScale(), doodle.getAlpha(), doodle.getName());

        }
    }

    /**
     * Scales the sprite by cell width over the unscaled icon size, times sizeFraction, and centres
     * it in the cell. For example, a 180 px cell and a 120 px icon size give 1.5, so a 100 px
     * sprite is drawn at 150 px, 15 px in from the cell edge. It rotates about the sprite centre,
     * and the batch alpha is restored afterwards.
     */
    private void drawItem(float fx, float fy, float sizeFraction, float rotation, float alpha, String label) {
        SpriteDrawable sprite = itemSprites.get(label);
        float origWidth = sprite.getMinWidth();
        float origHeight = sprite.getMinHeight();

        float ratio = (float) squareW / (float) ScreenLayout.getInstance().getIconSize(false) * sizeFraction;

        float scaledW = origWidth * ratio;
        float scaledH = origHeight * ratio;

        // centered in the cell
        float scaledSellSize = (float) squareW;
        float drawX = fx + (scaledSellSize-scaledW) / 2;
        float drawY = fy + (scaledSellSize-scaledH) / 2;

        float oldAlpha = batch.getColor().a;
        batch.setColor(1f, 1f, 1f, alpha);
        sprite.draw(batch,
                (int)drawX,                   // x
                (int)drawY,                   // y
                (int)(scaledW / 2), (int)(scaledH / 2),    // Точка вращения
                (int)scaledW, (int)scaledH,
                sprite.getSprite().getScaleX(), sprite.getSprite().getScaleY(),
                rotation
        );
        batch.setColor(1f, 1f, 1f, oldAlpha);
    }

    private int getBottomHudHeight() {
        // The HUD group's height divided by the layout scale, truncated.
        return (int) ((bottomHud.getHeight() / ScreenLayout.getInstance().getScale()) * 1.0f);
    }

    /**
     * Every slot starts with an empty square, so the first fill can configure any of them.
     */
    private void initField() {
        this.columns = levelData.getBx();
        this.rows = levelData.getBy();
        this.cells = new Square[rows][columns];
        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < this.columns; j++) {
                this.cells[i][j] = new Square(null, 0);
            }
        }
    }

    /**
     * If the top bar is too short for the button area, the field moves down by the shortfall;
     * otherwise, if the bottom bar is too short for the bottom HUD, it moves up. Only one side is
     * corrected: a top of 100 against an area of 150 becomes 150, and the bottom loses 50.
     */
    private void adjustOffsets() {
        Logger.get().debug("offsetIyTop:" + offsetIyTop + " offsetIyBottom:" + offsetIyBottom + " fH:" + fieldHeight
                + " uHud:" + ScreenLayout.getInstance().getButtonAreaScaled() + " bHud:" + getBottomHudHeight());
        if (offsetIyTop >= ScreenLayout.getInstance().getButtonAreaScaled() && offsetIyBottom >= getBottomHudHeight()) {
            Logger.get().debug("enough space for all");
        } else {
            // move the field so that the lacking hud gets its space
            if (offsetIyTop < ScreenLayout.getInstance().getButtonAreaScaled()) {
                int need = ScreenLayout.getInstance().getButtonAreaScaled() - offsetIyTop;
                Logger.get().warn("not enough space for top hud need:" + need);
                offsetIyTop += need;
                offsetIyBottom -= need;
            } else {
                int need = getBottomHudHeight() - offsetIyBottom;
                Logger.get().warn("not enough space for banner need:" + need);
                offsetIyBottom += need;
                offsetIyTop -= need;
            }
            Logger.get().warn("offsetIyTop:" + offsetIyTop + " offsetIyBottom:" + offsetIyBottom);
        }
    }

    private void updateCoinsLabel() {
        bottomHud.findGroup("your_coins").findLabel("coins_txt").setText("" + GameAssets.commonStorage.getSto().getCoins());
    }

    // Russian plural ending for the number of items
    private String getPluralEnding(int count) {
        // A last digit of 1 gives no suffix, except for 11. Counts 10 to 20 and last digits other
        // than 2 to 4 give the first suffix, and the rest, such as 22, give the second.
        int lastDigit = count % 10;
        if (lastDigit == 1 && count != 11) {
            return "";
        }
        if (count >= 10 && count <= 20 || lastDigit != 2 && lastDigit != 3 && lastDigit != 4) {
            return "\u043e\u0432";
        }
        return "\u0430";
    }

    /**
     * Touch y counts from the top edge while the field uses y up, so it is flipped against the
     * full screen height.
     */
    private int toFieldY(float screenY) {
        return (int) InputUtils.flipY(screenY, ScreenLayout.getInstance().getFullScreenHeight());
    }

    private boolean isTargetCell(SquarePointer target) {
        // Compares by label, so any cell showing the target item counts, not only targetCell.
        return (target.getSquare().getLabel().equals(this.targetItemId));
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        updateStateMachine(delta);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // screenY counts from the top, so a tap in the top bar pauses in any phase.
        if (screenY < offsetIyTop) {
            GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);

            onStackChanged(true); // pauses the game
            return true;
        }

        // Outside INPUT, taps are consumed without effect.
        if (levelPhase != GameState.INPUT) return true;

        SquarePointer target =
                this.getCellAt(screenX, toFieldY(screenY));

        if (
                target == null
                || target.getSquare() == null
                || !target.getSquare().isFree()
        ) {
            GameAssets.getInstance().playSound(GameEvent.WRONG);
        } else if (this.isTargetCell(target)) {
            Logger.get().debug("touchDownImpl");
            this.onItemFound(target);
            return false;
        } else {
            // A miss resets the streak. When the penalty timer signals, the clock loses 90 ticks
            // (1.5 s) in TIMED or 30 ticks (0.5 s) in NONSTOP; the same amount is added to the
            // elapsed ticks, so it counts against stars, and the top bar blinks.
            this.queueTimer.reset();
            if (this.penaltyTimer.advance()) {
                GameAssets.getInstance().playSound(GameEvent.CLICK_PENALTY);
                this.penaltyTicks = 30;
                int pen = 0;
                if (levelMode == GameMode.TIMED) pen = 90;
                else if (levelMode == GameMode.NONSTOP) pen = 30;
                this.timeLeft -= pen;
                this.elapsedTicks += pen;
            } else
                GameAssets.getInstance().playSound(GameEvent.WRONG);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);
        // Works the same as a tap in the top bar.
        onStackChanged(true); // pauses the game
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the shape renderer created in the constructor.
        shapes.dispose();
    }

    /**
     * Returns to the LevelPhase saved by savePreviousState, which onStackChanged saves before
     * entering PAUSE.
     */
    public void restoreState() { changeState(previousState); }

    public void updateStateMachine(float delta) { stateMachine.update(delta); }

    public void savePreviousState() { previousState = getState(); }

    public void changeState(LevelPhase phase) { stateMachine.setState(phase); }

    public LevelPhase getState() { return stateMachine.getState(); }

    public boolean isPaused() { return getState() == LevelPhase.PAUSE; }

    /**
     * Any state except PAUSE can be paused, including GOAL and END_LEVEL.
     */
    private boolean isPauseable() { return getState() != LevelPhase.PAUSE; }



    @Override
    public void update(LevelPhase state, float dt) {
        switch (state) {
            case PLAY:
                // During INIT only the cells animate; the clock, popups and other timers wait
                // until the field reaches INPUT.
                if (levelPhase == GameState.INIT) {
                    updatePhase();
                    break;
                }
                if (tickTimer()) {
                    popups.update(dt);
                    penaltyTimer.update(dt);
                    if (levelMode == GameMode.TIMED) hintTimer.update(dt);
                    updatePhase();    //can change phase

                    // The title countdowns run one after the other: the old title's slide-out ends
                    // before the new title's slide-in starts.
                    if (previousTargetTicks > 0) previousTargetTicks--;
                    else if (newTargetTicks > 0) newTargetTicks--;
                    if (multiplierTicks > 0) multiplierTicks--;
                    if (penaltyTicks > 0) penaltyTicks--;

                    // warns once per second during the last seconds
                    int sLeft = (int) (timeLeft / 60) + 1;
                    if (sLeft < 4 && sLeft != lastLowTimeSecond) {
                        GameAssets.getInstance().playSoundWithVolume(GameEvent.LOW_TIME, 0.08f);
                        lastLowTimeSecond = sLeft;
                        penaltyTicks = 30;
                    }
                } else {
                    // The clock has run out, so the level is lost.
                    GameAssets.getInstance().playSoundWithVolume(GameEvent.END_GAME, 0.15f);
                    setPhase(GameState.LOSE);
                    changeState(LevelPhase.END_LEVEL);
                    hideHintButton(true);
                }

                break;
            case END_LEVEL:
                // END_LEVEL only runs the popups and the 216-tick end phase that leads to
                // finishLevel.
                popups.update(dt);
                updatePhase();
                break;
            default:
                break;
        }
    }

    private void loadResources() {
        // Called from the constructor and on every activation.
        this.resources = game.getTranslator().getLanguage(LocaleSupport.Kind.RESOURCE);
    }
}
