package app.game;

import com.brirelin.findthedoodle2.Audio;
import com.brirelin.findthedoodle2.GameAssets;
import util.Logger;
import k0.a_2;
import k0.d_2;
import k0.f_2;
import k0.h_2;
import k0.i_2;
import k0.k_2;

public class HintController {
    private i_2 stage;
    private FloatValue hint;
    private int timer;

    public HintController() {
        stage = new i_2();
        d_2.F(FloatValue.class, new FloatValueAccessor());
        reset();
    }


    public boolean requestHint() {
        Logger.getInstance().log("doHint");
        // Only one hint runs at a time. A request while one is active does nothing.
        if (hint != null)
            return false;
        GameAssets.getInstance().playSound(Audio.Sound.KNOCK);
        hint = new FloatValue(0f);
        (d_2.M(hint, 4, 1.5f)
                .N(90)
                .N(-90)
                .N(90)
                .I(0f)
                .C(h_2.a)
                .E(k_2.b)
                .s(new HintEndListener())
        ).v(stage);
        // A manual hint also restarts the automatic countdown.
        resetTimer();
        return true;
    }

    public void reset() {
        stage.b();
        hint = null;
        resetTimer();
    }


    public void update(float delta) {
        stage.c(delta);
        // Counts only while no hint runs. Starting from 432, the 433rd such update triggers a
        // hint.
        if (hint == null)
            if (--timer < 0 )
                requestHint();
    }

    private class HintEndListener implements f_2 {
        @Override
        public void a(int type, a_2<?> source) {
            // 8: the tween has completed
            if (type == 8) {
                Logger.getInstance().log("HintItemEndCallback");
                // Clearing it allows new requests and resumes the countdown.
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
