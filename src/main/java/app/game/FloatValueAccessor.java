/*
 * Lets the tween engine animate a FloatValue. Only tween type 4 is supported, with one value;
 * getValues returns -1 and setValues does nothing for any other type.
 */
package app.game;

import aurelienribon.tweenengine.TweenAccessor;

public class FloatValueAccessor implements TweenAccessor<FloatValue> {
    @Override
    public int getValues(FloatValue target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case 4:
                returnValues[0] = target.getValue();
                return 1;
        }
        return -1;
    }

    @Override
    public void setValues(FloatValue target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case 4:
                target.setValue(newValues[0]);
                break;
        }
    }
}
