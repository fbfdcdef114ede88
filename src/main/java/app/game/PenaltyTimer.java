/*
 * Detects three events close together. The first event opens a window of 60 update calls, each
 * later event in the window extends it by 30, and the window expiring resets the count.
 */
package app.game;

public class PenaltyTimer {
    int remaining, count;

    public PenaltyTimer() {
        init();
    }

    private void init() {
        remaining = -1;
        count = 0;
    }

    /**
     * Returns true on the third call within one window and clears the state. Example: the first
     * call sets the window to 60 and the count to 1, the second extends it to 90 (minus elapsed
     * updates) with a count of 2, and the third returns true. The count is cleared only when the
     * window expires or the third event lands.
     */
    public boolean advance() {
        count++;
        if (remaining > 0) {
            remaining += 30;
            if (count >= 3) {
                init();
                return true;
            }
        } else
            remaining = 60;
        return false;
    }

    /**
     * Decrements once per call regardless of delta; reaching 0 resets both the window and the
     * count.
     */
    public void update(float delta) {
        if (remaining > 0) {
            remaining--;
            if (remaining <= 0)
                init();
        }
    }

    public void reset() {
        init();
    }
}
