package app.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import k0.a_2;
import k0.c_2;
import k0.d_2;
import k0.f_2;
import k0.i_2;
import k0.k_2;
import l0.j_2;

public class DoodleManager {
    private List<Doodle> doodles;
    private i_2 stage;
    private Random random;

    public DoodleManager() {
        doodles = new ArrayList<Doodle>();
        random = new Random(System.currentTimeMillis());
        // Registers the accessor so tweens on Doodle can use types 1, 4 and 5.
        d_2.F(Doodle.class, new DoodlePropertyAccessor());
        stage = new i_2();
    }

    /**
     * range must be at least 1 and height at least 5, or a modulo below divides by zero.
     */
    public void spawn(String name, float x, float y, int height, int range, float scale) {
        int rep = (int) (range * 1f);
        // May be negative, so v lies strictly between -range and range.
        int v = random.nextInt() % rep;
        final Doodle doodle = new Doodle(name, x, y, scale);
        doodles.add(doodle);
        RemoveDoodleListener cb = new RemoveDoodleListener();
        // move, spin and fade out the doodle in parallel
        c_2.C()
                .D(d_2.M(doodle, 1, 1f)
                        .t(doodle)
                        .O(x + v * 0.5f, y + height * 4 / 5 + Math.abs(random.nextInt() % (height / 5)))
                        .J(x + v * 1f, y - random.nextInt() % (height / 4))
                        .C(j_2.b)
                        .E(k_2.b)
                        .s(cb))
                .D(d_2.M(doodle, 4, 4f)
                        .I(scale + 1080)
                        .C(j_2.b))
                .D(d_2.M(doodle, 5, 1f)
                        .I(0f).C(j_2.c))
                .v(stage);
    }

    public List<Doodle> getDoodles() {
        return doodles;
    }

    public void update(float delta) {
        stage.c(delta);
    }

    private class RemoveDoodleListener implements f_2 {
        @Override
        public void a(int type, a_2<?> source) {
            // 8: the tween has completed
            if (type == 8) {
                // Only the position tween carries this listener, so the doodle leaves the list
                // when its motion completes.
                doodles.remove(((Doodle) source.k()));
            }
        }
    }
}
