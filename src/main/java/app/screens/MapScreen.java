/*
 * Builds the level map of 50 circles from saved progress, taking the size of the saved star list,
 * m, as the current level. The constructor first decides through the shared interactive flag
 * whether a help popup blocks input. It then wires the next, back and circle buttons, each of
 * which ignores clicks while that flag is false. Next it animates the pointer marker according to
 * the NextStep given: an idle loop on the current circle, a slide from the previous circle, or a
 * fade across from previousLevel. Most of these paths, and dismissing the first help popup, end by
 * calling animateNextButton, which pulses the next button only once input is allowed.
 */
package app.screens;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameUiContract.GameEvent;
import com.brirelin.findthedoodle2.GameUiContract.NextStep;
import framework.BaseScreen;
import app.framework.ScreenTransitions.TransitionDirection;
import app.framework.ScreenTransitions.TransitionMode;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import layout.UiBuilder;
import layout.UiButton;
import layout.UiGroup;

public class MapScreen extends BaseScreen<com.brirelin.findthedoodle2.GameScreen> {
    private NextStep transition;
    /**
     * Gate for the next, back and circle click handlers. It is false while a help popup is on
     * screen and set true when the popup is dismissed or never shown; animateNextButton also
     * checks it, so the pulse cannot start behind the popup.
     */
    private boolean interactive;

    public MapScreen(final com.brirelin.findthedoodle2.GameScreen gameScreen, NextStep nextStep, int previousLevel) {
        super("id_map_screen", gameScreen, true, true, false);
        this.transition = nextStep;

        this.layout = UiBuilder.build("map_screen", getWidth(), getHeight(), skin);
        // Used as the index of the first level without stars: with stars stored for levels 0 to 2,
        // m is 3, circle_4 keeps the pointer and the next button opens level 3. An m above 49 is
        // treated as a finished map.
        final int m = getStarCount();
        final UiGroup goalPopup = layout.findGroup("game_goal_popup");

        // First-visit help: the popup shows in state 0 and input stays off until its go button is
        // pressed.
        if (GameAssets.commonStorage.getSto().isShowMapHelp()){
            goalPopup.setVisible(true);
            goalPopup.setState(0);

            layout.findButton("bttn_ggp_go").setClickListener(new UiButton.ClickListener() {
                @Override
                public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, Actor actor) {
                    // Clearing the flag and then saving makes the dismissal persist, so later map
                    // visits skip this popup.
                    GameAssets.commonStorage.getSto().setShowMapHelp(false);

                    getGame().saveProgress();
                    GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);
                    // The shrink runs first, and only when it ends does the trailing action turn
                    // input on and start the button pulse, so the map stays locked while the popup
                    // closes.
                    goalPopup.getActor().addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.3f, Interpolation.pow3In), new Action() {
                        @Override
                        public boolean act(float delta) {
                            interactive = true;

                            animateNextButton(2f);
                            return true;
                        }
                    }));

                }
            });

            // With a centred origin the popup grows from its middle; it starts at scale 0 and
            // opens after 0.5 s over 0.6 s.
            goalPopup.getActor().setOrigin((int)(goalPopup.getActor().getWidth()/2f), (int)(goalPopup.getActor().getHeight()/2f));
            goalPopup.getActor().setScale(0);
            goalPopup.getActor().addAction(Actions.sequence(Actions.delay(0.5f), Actions.scaleTo(1, 1, 0.6f, Interpolation.pow3In)));

            interactive = false;
        } else {
            goalPopup.setVisible(false);
            interactive = true;
        }

        // ###################################################
        // Next button
        // ###################################################
        UiButton nextButton = this.layout.findButton("bttn_map_next");
        UiButton backButton = this.layout.findButton("bttn_map_back");

        // When the map is finished the next button is hidden and a replay variant of the help
        // popup (state 1) may show. This branch sets the popup visibility and interactive again,
        // overriding the values chosen above.
        if (m > 49) {
            nextButton.setVisible(false);

            if (GameAssets.commonStorage.getSto().isShowReplayMapHelp()){
                goalPopup.setVisible(true);
                goalPopup.setState(1);

                layout.findButton("bttn_ggp_go").setClickListener(new UiButton.ClickListener() {
                    @Override
                    public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, Actor actor) {
                        GameAssets.commonStorage.getSto().setShowReplayMapHelp(false);

                        getGame().saveProgress();
                        GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);

                        // Unlike the first popup, dismissing this one only turns input on and
                        // starts no pulse, because the next button is hidden in this branch.
                        goalPopup.getActor().addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.3f, Interpolation.pow3In), new Action() {
                            @Override
                            public boolean act(float delta) {
                                interactive = true;
                                return true;
                            }
                        }));
                    }
                });

                goalPopup.getActor().setOrigin((int)(goalPopup.getActor().getWidth()/2f), (int)(goalPopup.getActor().getHeight()/2f));
                goalPopup.getActor().setScale(0);
                goalPopup.getActor().addAction(Actions.sequence(Actions.delay(0.5f), Actions.scaleTo(1, 1, 0.6f, Interpolation.pow3In)));

                interactive = false;
            } else {
                goalPopup.setVisible(false);
                interactive = true;
            }
        } else {
            // Opens level m, the first without stars, with false as the third argument, the same
            // value its circle passes.
            nextButton.setClickListener(new UiButton.ClickListener() {
                @Override
                public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, Actor actor) {
                    if (!interactive)
                        return;

                    GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);

                    GameScreen gs = new GameScreen(gameScreen, m, false);
                    gameScreen.getScreenManager().change(gs, TransitionMode.REGULAR,  TransitionDirection.TRANSITION_LEFT);
                }
            });
        }



        // Back button is available always.
        backButton.setClickListener(new UiButton.ClickListener() {
            @Override
            public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, Actor actor) {
                if (!interactive)
                    return;

                // The interactive check lives here because onBackPressed does not test the flag
                // itself.
                onBackPressed();
            }
        });

        // Circle numbers 1 to 50 map to level indices 0 to 49, so circle_i shows level i-1.
        for (int i = 1; i <= 50; i++) {
            final int levelIndex = i-1;
            UiGroup circle = this.layout.findGroup("circle_" + i);

            // Stars and checkpoint marks start hidden and are switched on only by the checks
            // below.
            circle.findGroup("stars").setVisible(false);
            circle.findGroup("check_point").setVisible(false);

            // Three-state status captured by the click handler: true for a passed level, false for
            // the current level at index m, and null for a level that is neither and cannot be
            // opened.
            Boolean is_passed = null;
            if (isLevelPassed2(i-1)){
                circle.findGroup("circle_bg").setState(1);
                circle.findGroup("stars").setVisible(true);
                circle.findGroup("stars").setState(getStarsFor(i-1));
                is_passed = new Boolean(true);
            }

            // The first and last levels never show a checkpoint mark, whatever their level data
            // says.
            if (isCheckpoint2(i-1) && i-1 != 0 && i-1 != 49)
                circle.findGroup("check_point").setVisible(true);

            // The current level overrides any passed status with false, and only its circle keeps
            // the pointer. With m = 3, circle_4 gets false and every other pointer is hidden; when
            // m is 50 or more no index matches, so all pointers are hidden.
            if (i-1 == m)
                is_passed = new Boolean(false);
            else
                circle.findGroup("pointer").setVisible(false);

            // A separate final copy lets the anonymous listener capture the value.
            final Boolean final_is_passed = (is_passed==null) ? null : new Boolean(is_passed.booleanValue());
            circle.setClickListener(new UiButton.ClickListener() {
                @Override
                public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, Actor actor) {
                    if (!interactive)
                        return;

                    GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);
                    if (final_is_passed != null) {
                        GameScreen gs = new GameScreen(gameScreen, levelIndex, final_is_passed);
                        gameScreen.getScreenManager().change(gs, TransitionMode.REGULAR,  TransitionDirection.TRANSITION_LEFT);
                    } else {
                        // A locked level only shows the translated not-available notice.
                        gameScreen.getNotifications().send(gameScreen.getTranslator().getText("gs_level_not_yet_available"));
                    }
                }
            });

        }

        // STAY: the pointer remains on its circle and loops an idle animation.
        if (nextStep == NextStep.STAY) {
            UiButton pointer;
            // On a finished map the loop hid every pointer, so the one on circle_50 is shown
            // again.
            if (m > 49) {
                UiGroup group = this.layout.findGroup("circle_50");
                pointer = group.findGroup("pointer");
                pointer.setVisible(true);
            } else {
                // circle_(m+1) holds level m, whose pointer the loop left visible.
                pointer = this.layout.findGroup("circle_" + (m + 1)).findGroup("pointer");
            }

            // Only the X origin is centred, so the horizontal squash narrows the pointer around
            // its middle. Scale 0 hides it until the first scale-in.
            pointer.getActor().setOriginX((int)(pointer.getActor().getWidth()/2f));
            pointer.getActor().setScale(0);

            // Each cycle grows the pointer in, flips it by squashing its width to 0 and back, then
            // hops it up half its height and bounces it down. One cycle lasts
            // 0.8+1+1.2+1+1+1.8+0.3+0.4 = 7.5 s. The hop targets use the position read now, so the
            // pointer always lands back on its layout spot.
            pointer.getActor().addAction(
                    Actions.forever(
                            Actions.sequence(
                                    Actions.delay(0.8f),
                                    Actions.scaleTo(1, 1, 1f, Interpolation.pow3Out),
                                    new Action() {
                                        // Completes on its first call, so it adds no time to the
                                        // sequence.
                                        @Override
                                        public boolean act(float delta) {
                                            return true;
                                        }
                                    },
                                    Actions.delay(1.2f),
                                    Actions.scaleTo(0, 1, 1f, Interpolation.pow3In),
                                    Actions.scaleTo(1, 1, 1f, Interpolation.pow3Out),
                                    Actions.delay(1.8f),
                                    Actions.moveTo(pointer.getActor().getX(), pointer.getActor().getY() + pointer.getActor().getHeight()/2f, 0.3f, Interpolation.pow2Out),
                                    Actions.moveTo(pointer.getActor().getX(), pointer.getActor().getY(), 0.4f, Interpolation.bounceOut)
                            )
                    )
            );

            // Does nothing while the first help popup holds interactive false; that popup's go
            // handler starts the pulse instead.
            animateNextButton(2.0f);
        }

        // GOTO_NEXT: the pointer appears over the previous circle and slides onto the current one.
        if (nextStep == NextStep.GOTO_NEXT) {
            UiGroup nextPointer = this.layout.findGroup("circle_" + (m + 1)).findGroup("pointer");
            // circle_m holds level m-1, the level just before the current level m.
            UiButton previousPointer = this.layout.findGroup("circle_" + (m - 1 + 1)).findGroup("pointer");

            // Only the difference between these two points is used, so the shift is measured in
            // stage space for both pointers alike.
            Vector2 from = previousPointer.getActor().localToStageCoordinates(new Vector2(previousPointer.getActor().getX(), previousPointer.getLocalY()));
            Vector2 to = nextPointer.getActor().localToStageCoordinates(new Vector2(nextPointer.getActor().getX(), nextPointer.getLocalY()));

            // The layout position, restored exactly once the slide ends.
            final float next_x = nextPointer.getActor().getX();
            final float next_y = nextPointer.getActor().getY();

            nextPointer.getActor().setOriginX((int)(nextPointer.getActor().getWidth()/2f));
            // The next pointer starts offset by the stage gap between the two pointers, i.e. over
            // the previous circle. Example: previous at stage (100, 200) and next at (180, 260)
            // shifts it by (-80, -60); the same (80, 60) is passed to Actions.moveBy below.
            nextPointer.getActor().setPosition(next_x - (to.x - from.x), next_y - (to.y - from.y));

            final UiGroup final_next_pointer = nextPointer;
            // After 1.2 s the pointer flips in place, then moves by the stage gap over 1.5 s, back
            // onto its own circle.
            nextPointer.getActor().addAction(
                    Actions.sequence(
                            Actions.delay(1.2f),
                            Actions.scaleTo(0, 1, 0.5f, Interpolation.pow3In),
                            Actions.scaleTo(1, 1, 0.5f, Interpolation.pow3Out),
                            new Action() {
                                // Returns true at once and adds no delay.
                                @Override
                                public boolean act(float delta) {
                                    return true;
                                }
                            },
                            Actions.moveBy(to.x - from.x, to.y - from.y, 1.5f, Interpolation.linear),
                            new Action() {
                                @Override
                                public boolean act(float delta) {
                                    // Clearing the sequence and snapping to next_x and next_y
                                    // removes any float drift left by moveBy. The idle loop added
                                    // below then reads the exact layout position for its hop.
                                    final_next_pointer.getActor().clearActions();
                                    final_next_pointer.getActor().setPosition(next_x, next_y);

                                    animateNextButton(1.5f);

                                    // The same idle cycle as in STAY, after an extra 2.2 s wait
                                    // that sits outside the forever and so runs only once.
                                    final_next_pointer.getActor().addAction(
                                            Actions.sequence(Actions.delay(2.2f),
                                                    Actions.forever(
                                                    Actions.sequence(
                                                            Actions.delay(1.2f),
                                                            Actions.scaleTo(0, 1, 1f, Interpolation.pow3In),
                                                            Actions.scaleTo(1, 1, 1f, Interpolation.pow3Out),
                                                            Actions.delay(1.8f),
                                                            Actions.moveTo(final_next_pointer.getActor().getX(), final_next_pointer.getActor().getY() + final_next_pointer.getActor().getHeight()/2f, 0.3f, Interpolation.pow2Out),
                                                            Actions.moveTo(final_next_pointer.getActor().getX(), final_next_pointer.getActor().getY(), 0.4f, Interpolation.bounceOut)
                                                    ))));
                                    return true;
                                }
                            }
                    )
            );
        }

        // REWERT: the pointer on the circle of previousLevel fades out and the pointer on the
        // current level fades in.
        if (nextStep == NextStep.REWERT) {
            UiGroup nextPointer = this.layout.findGroup("circle_" + (m + 1)).findGroup("pointer");
            UiGroup previousPointer = this.layout.findGroup("circle_" + (previousLevel + 1)).findGroup("pointer");

            // The loop hid every pointer except the current one, so visibility is swapped to start
            // from the previous circle.
            nextPointer.setVisible(false);
            previousPointer.setVisible(true);

            // Centred origins make the shrink and grow happen around the middle of each pointer.
            nextPointer.getActor().setOrigin((int)(nextPointer.getActor().getWidth()/2f), (int)(nextPointer.getActor().getHeight()/2f));
            previousPointer.getActor().setOrigin((int)(previousPointer.getActor().getWidth()/2f), (int)(previousPointer.getActor().getHeight()/2f));

            // After 1.5 s the old pointer shrinks to nothing over 1.5 s; 0.5 s later, about 3.5 s
            // in, the two pointers swap.
            previousPointer.getActor().addAction(
                    Actions.sequence(
                            Actions.delay(1.5f),
                            Actions.scaleTo(0, 0, 1.5f, Interpolation.fade),
                            new Action() {
                                // Finishes immediately and takes no time.
                                @Override
                                public boolean act(float delta) {
                                    return true;
                                }
                            },
                            Actions.delay(0.5f),
                            new Action() {
                                @Override
                                public boolean act(float delta) {

                                    // Scale 0 is set before the new pointer is shown, so it grows
                                    // from nothing instead of appearing at full size.
                                    nextPointer.getActor().setScale(0);
                                    nextPointer.setVisible(true);
                                    previousPointer.setVisible(false);

                                    // The pointer grows in over 1.2 s, starts the button pulse,
                                    // then runs the same idle cycle as the other modes.
                                    nextPointer.getActor().addAction(
                                            Actions.sequence(
                                                    Actions.scaleTo(1, 1, 1.2f, Interpolation.fade),
                                                    new Action() {
                                                        @Override
                                                        public boolean act(float delta) {

                                                            animateNextButton(1.8f);

                                                            return true;
                                                        }
                                                    },
                                                    Actions.forever(Actions.sequence(
                                                            Actions.delay(1.2f),
                                                            Actions.scaleTo(0, 1, 1f, Interpolation.pow3In),
                                                            Actions.scaleTo(1, 1, 1f, Interpolation.pow3Out),
                                                            Actions.delay(1.8f),
                                                            Actions.moveTo(nextPointer.getActor().getX(), nextPointer.getActor().getY() + nextPointer.getActor().getHeight()/2f, 0.3f, Interpolation.pow2Out),
                                                            Actions.moveTo(nextPointer.getActor().getX(), nextPointer.getActor().getY(), 0.4f, Interpolation.bounceOut)
                                                    ))
                                            ));
                                    return true;
                                }
                            }
                    )
            );
        }

        // The stage gets the layout only after every lookup and animation is set up.
        // setLoading(false) and onScreenReady then report to the passed game screen that the map
        // is ready.
        stage.addActor(this.layout.getActor());
        // Translation is applied to the whole finished layout, including the popup texts.
        gameScreen.getTranslator().applyTo(this.layout);
        gameScreen.setLoading(false);
        gameScreen.onScreenReady();
    }

    // Pulses the next button forever after the given delay, but only once the screen accepts input.
    private void animateNextButton(float delay){
        // Returning early while input is off means calls made behind a help popup start nothing;
        // dismissing the first popup calls this again.
        if (!interactive)
            return;

        UiButton nextButton = this.layout.findButton("bttn_map_next");
        // With the origin at the top-right corner, that corner stays fixed and the 1.2x pulse
        // grows to the left and down.
        nextButton.getActor().setOrigin(nextButton.getActor().getWidth(), nextButton.getActor().getHeight());

        // The delay sits inside the repeated sequence, so one cycle lasts delay plus 4 s. With
        // delay 2 the button reaches 1.2x at 2.5 s, is back to 1 at 3 s, and the next cycle starts
        // at 6 s.
        nextButton.getActor().addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.delay(delay),
                                Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.bounceOut),
                                Actions.scaleTo(1, 1, 0.5f, Interpolation.linear),
                                Actions.delay(3.0f)
                        )
                )
        );
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        // Reports readiness again each time the map becomes visible, not only after construction.
        if (visible == true)
            game.onScreenReady();
    }

    @Override
    public void onBackPressed() {
        GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);
        // Leaves for the main menu sliding right, opposite to the left slide used when opening a
        // level.
        game.getScreenManager().change(new MainMenuScreen(game), TransitionMode.REGULAR,  TransitionDirection.TRANSITION_RIGHT);
    }

    @Override
    public void onActivated(boolean was_reload) {
        super.onActivated(was_reload);
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void update(float delta) {
        super.update(delta);
    }

    public int getStarCount() {
        // The constructor treats this count as the index of the current level, and any value above
        // 49 as a finished map.
        return GameAssets.commonStorage.getSto().getStars().size();
    }

    public int getStarsFor(int level){
        // The stored star value for a level, used directly as the state of that circle's stars
        // group.
        return GameAssets.commonStorage.getSto().getStars(level);
    }

    public boolean isCheckpoint2(int i){
        // Reads the checkpoint flag from the level data, not from saved progress.
        return GameAssets.getInstance().getLevelData(i).isCheckpoint();
    }

    public boolean isLevelPassed2(int i){
        // Passed status from saved progress. A passed level gets circle background state 1 and
        // visible stars.
        return GameAssets.commonStorage.getSto().isLevelPassed(i);
    }
}
