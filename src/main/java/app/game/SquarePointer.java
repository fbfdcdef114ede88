/*
 * Pairs a Square with its grid coordinates. Equality and the hash use only x and y, so two
 * pointers to the same position compare equal even if they hold different Square objects, which
 * lets them act as position keys in sets and maps.
 */
package app.game;

public class SquarePointer {
    private Square square;
    private int x, y;

    /**
     * Note the argument order: y comes before x.
     */
    public SquarePointer(Square square, int y, int x) {
        this.square = square;
        this.y = y;
        this.x = x;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SquarePointer that = (SquarePointer) o;

        if (x != that.x) return false;
        if (y != that.y) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The standard 31-multiplier combination of y and x, consistent with equals ignoring the
        // square.
        int result = y;
        result = 31 * result + x;
        return result;
    }

    public Square getSquare() {
        return square;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return "SquarePointer{" +
                "square=" + square +
                ", y=" + y +
                ", x=" + x +
                '}';
    }
}
