/*
 * Mutable sprite state for one doodle: name, position, scale and alpha, which the tween accessor
 * reads and writes while animating it.
 */
package app.game;

public class Doodle {
    private String name;
    private float x, y, scale, alpha;

    public Doodle(String name, float x, float y, float scale) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.scale = scale;
        // Every doodle starts fully opaque, and DoodleManager's fade tween animates this down to
        // 0.
        this.alpha = 1f;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public String getName() {
        return name;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getScale() {
        return scale;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
