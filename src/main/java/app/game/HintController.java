/*
 * Runs a hint wobble: a FloatValue swings through 90, -90 and 90 and back to 0 over 1.5 seconds,
 * and getHint exposes it while the wobble runs. update must be called each frame. While no hint is
 * active, update counts a timer down and triggers a hint automatically when it runs out. The
 * completion callback clears the hint, which allows the next request.
 */
package app.game;

import com.brirelin.findthedoodle2.GameUiContract;
import com.brirelin.findthedoodle2.GameAssets;
import app.logging.Logger;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.TweenPaths;

public class HintController {
    private TweenManager tweenManager;
    private FloatValue hint;
    private int timer;

    public HintController() {
        tweenManager = new TweenManager();
        Tween.registerAccessor(FloatValue.class, new FloatValueAccessor());
        reset();
    }


    public boolean requestHint() {
        Logger.get().debug("doHint");
        // Refuses while a wobble is still running, so overlapping requests play no sound and
        // return false.
        if (hint != null)
            return false;
        GameAssets.getInstance().playSound(GameUiContract.GameEvent.KNOCK);
        hint = new FloatValue(0f);
        (Tween.to(hint, 4, 1.5f)
                .waypoint(90)
                .waypoint(-90)
                .waypoint(90)
                .target(0f)
                .ease(TweenEquations.easeNone)
                .path(TweenPaths.catmullRom)
                .setCallback(new HintEndListener())
        ).start(tweenManager);
        // Restarting the countdown here makes the automatic hint wait a full period after any
        // manual one.
        resetTimer();
        return true;
    }

    public void reset() {
        // Stops any running wobble, so getHint returns null at once and the automatic countdown
        // starts over.
        tweenManager.killAll();
        hint = null;
        resetTimer();
    }


    public void update(float delta) {
        tweenManager.update(delta);
        if (hint == null)
            if (--timer < 0 )
                requestHint();
    }

    private class HintEndListener implements TweenCallback {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            // 8: the tween has completed
            if (type == COMPLETE) {
                Logger.get().debug("HintItemEndCallback");
                hint = null;
            }
        }
    }

    // ticks until the next automatic hint
    private void resetTimer() {
        timer = 432;
    }


    public FloatValue getHint() {
        return hint;
    }


}
