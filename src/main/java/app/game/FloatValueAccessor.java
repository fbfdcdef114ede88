package app.game;

import k0.e_2;

public class FloatValueAccessor implements e_2<FloatValue> {
    /**
     * Only type 4 is handled, which is the type HintController tweens. Others return -1.
     */
    @Override
    public int a(FloatValue target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case 4:
                returnValues[0] = target.getValue();
                return 1;
        }
        return -1;
    }

    @Override
    public void b(FloatValue target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case 4:
                target.setValue(newValues[0]);
                break;
        }
    }
}
