/*
 * Maps tween types to Doodle properties for the tween engine: type 1 is position with two values,
 * type 4 is scale and type 5 is alpha, each with one value. getValues returns how many values it
 * wrote; setValues writes the same slots back.
 */
package app.game;

import aurelienribon.tweenengine.TweenAccessor;

public class DoodlePropertyAccessor implements TweenAccessor<Doodle> {

    @Override
    public int getValues(Doodle target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case 5: // alpha
                returnValues[0] = target.getAlpha();
                return 1;
            case 1: //position
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                return 2;
            case 4: // scale
                returnValues[0] = target.getScale();
                return 1;
        }
        // -1 tells the engine the type is unsupported; setValues likewise ignores any other type.
        return -1;
    }

    @Override
    public void setValues(Doodle target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case 5: // alpha
                target.setAlpha(newValues[0]);
                break;
            case 1: //position
                target.setPosition(newValues[0], newValues[1]);
                break;
            case 4: // scale
                target.setScale(newValues[0]);
                break;
        }
    }
}
