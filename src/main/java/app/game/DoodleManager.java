/*
 * Spawns doodles and animates each one with a parallel timeline: curved motion, scale growth and a
 * fade-out, all driven by a private TweenManager. Callers must call update with the frame time to
 * move the tweens forward. When a doodle's movement tween completes, a callback removes it from
 * the list, so getDoodles holds only doodles that are still animating.
 */
package app.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.TweenPaths;
import aurelienribon.tweenengine.equations.Quint;

public class DoodleManager {
    private List<Doodle> doodles;
    private TweenManager tweenManager;
    private Random random;

    public DoodleManager() {
        doodles = new ArrayList<Doodle>();
        random = new Random(System.currentTimeMillis());
        // Registers the accessor for Doodle with the engine, so tween types 1, 4 and 5 map to
        // position, scale and alpha.
        Tween.registerAccessor(Doodle.class, new DoodlePropertyAccessor());
        tweenManager = new TweenManager();
    }

    public void spawn(String name, float x, float y, int height, int range, float scale) {
        int rep = (int) (range * 1f);
        // nextInt() % rep can be negative, so v falls strictly between -range and range and the
        // doodle drifts left or right. range must be nonzero, and height at least 5, because
        // integer modulo by zero throws ArithmeticException. Example: x=100 and v=-20 give a
        // waypoint x of 90 and a target x of 80.
        int v = random.nextInt() % rep;
        final Doodle doodle = new Doodle(name, x, y, scale);
        doodles.add(doodle);
        // The callback is attached only to the position tween, and only that tween carries the
        // doodle as user data, which is what the listener removes.
        RemoveDoodleListener cb = new RemoveDoodleListener();
        // move, spin and fade out the doodle in parallel
        Timeline.createParallel()
                .push(Tween.to(doodle, 1, 1f)
                        .setUserData(doodle)
                        .waypoint(x + v * 0.5f, y + height * 4 / 5 + Math.abs(random.nextInt() % (height / 5)))
                        .target(x + v * 1f, y - random.nextInt() % (height / 4))
                        .ease(Quint.OUT)
                        .path(TweenPaths.catmullRom)
                        .setCallback(cb))
                .push(Tween.to(doodle, 4, 4f)
                        .target(scale + 1080)
                        .ease(Quint.OUT))
                .push(Tween.to(doodle, 5, 1f)
                        .target(0f).ease(Quint.INOUT))
                .start(tweenManager);
    }

    public List<Doodle> getDoodles() {
        return doodles;
    }

    public void update(float delta) {
        tweenManager.update(delta);
    }

    private class RemoveDoodleListener implements TweenCallback {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            // 8: the tween has completed
            if (type == COMPLETE) {
                // Removal goes by object equality on the stored Doodle.
                doodles.remove(source.getUserData());
            }
        }
    }
}
