/*
 * A mutable float holder, so a single number can be animated by the tween engine.
 */
package app.game;

public class FloatValue {
    private float value;

    public FloatValue(float v) {
        value = v;
    }

    public float getValue() {
        return value;
    }


    public void setValue(float value) {
        this.value = value;
    }
}
