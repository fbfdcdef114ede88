/*
 * A grid cell holding a label and a weight, with two independent counters: a delay, hold and fade
 * phase sequence stepped by advance, and an active countdown set by start and stepped by tick. The
 * predicates combine these counters with the paused flag and whether a label is set. configure and
 * start throw IllegalStateException when canConfigure or canStart fails, so callers should check
 * those first.
 */
package app.game;

import app.logging.Logger;

public class Square {

    private String label;
    private int delayTicks;
    private int holdTicks;
    private int fadeTicks;
    private int duration;
    private int activeTicks, totalTicks;

    private float weight;

    private boolean paused;

    public Square(String label, float weight) {
        this.label = label;
        this.weight = weight;
        paused = false;
        duration = 0;
        totalTicks = 0;
    }

    public void configure(String label, float weight, int delayTicks, int holdTicks) {
        if (!canConfigure())
            throw new IllegalStateException();

        this.label = label;

        this.weight = weight;
        this.delayTicks = delayTicks;
        this.holdTicks = holdTicks;
        // duration is the length of the current phase, which getFraction uses as its denominator:
        // the delay if there is one, else the hold.
        duration = delayTicks <= 0 ? holdTicks : delayTicks;
    }


    public void start(int ticks) {
        if (!canStart())
            throw new IllegalStateException();
        activeTicks = ticks;
        totalTicks = ticks;
    }

    /**
     * Returns 0 during the delay and rises over the hold: with a hold of 10, after four advances
     * holdTicks is 6 and the result is 1 - 6/10 = 0.4. Once every counter is 0 it returns 1.
     */
    public float getFraction() {
        if (delayTicks > 0)
            return 0f;
        if (holdTicks > 0)
            return 1f - holdTicks / (float) duration;
        if (fadeTicks > 0)
            return fadeTicks / (float) duration;
        return 1f;
    }

    /**
     * Steps only the first nonzero phase counter. It returns 0, 1 or 2 on the step where the
     * delay, hold or fade reaches zero, and -1 otherwise, including when all three are already
     * zero.
     */
    public int advance() {
        if (delayTicks > 0) {
            if (--delayTicks == 0) {
                duration = holdTicks;
                return 0; // delayEnd
            }
        } else if (holdTicks > 0) {
            if (--holdTicks == 0) {
                duration = 0;
                return 1; // holdEnd
            }
        } else if (fadeTicks > 0) {
            if (--fadeTicks == 0) {
                duration = 0;
                return 2; // fadeEnd
            }
        }
        return -1;
    }

    /**
     * Counts the active timer down one per call. It returns 3 on the step that reaches zero, and 4
     * once when the count reaches 20% of its start (a start of 50 gives 4 at 10). With a null
     * label it clears the timer and returns 4 immediately. Below a start of 5 the 20% mark rounds
     * to 0, so only 3 is returned.
     */
    public int tick() {
        if (activeTicks > 0) {

            if (getLabel() == null) {
                activeTicks = totalTicks = 0;
                return 4;
            }

            activeTicks--;

            if (activeTicks == 0) {
                totalTicks = 0;
                return 3;

            } else if (activeTicks == (int) (totalTicks * 0.2f)) {
                return 4;
            }
        }
        return -1;
    }

    public void logState() {
        Logger.get().debug("TO:" + duration + " iF:" + isRunning() + " iD:" + isFading() + " iA:" + isHolding() + " iT:" + isPaused() + " C:" + label);
    }

    /**
     * The fraction of active time left. When idle, both counts are 0, so the float division yields
     * NaN.
     */
    public float getRatio() {
        return activeTicks / (float) totalTicks;
    }

    public String getLabel() {
        return label;
    }

    public float getWeight() {
        return weight;
    }

    public boolean isReady() {
        return label != null && !isFading() && !isPaused();
    }

    public boolean isHolding() {
        return holdTicks > 0;
    }

    public boolean isUsable() {
        return isReady();
    }

    public boolean isFree() {
        return label != null && !isFading() && !isHolding() && !isRunning() && !isPaused();
    }

    public boolean isFading() {
        return fadeTicks > 0;
    }

    public boolean canStart() {
        return !isRunning() && !isFading() && !isPaused();
    }

    public boolean isRunning() {
        return activeTicks > 0;
    }

    public boolean canConfigure() {
        return label == null && !isFading() && !isHolding() && !isPaused();
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean value) {
        this.paused = value;
    }

    @Override
    public String toString() {
        // "C" marks a labelled cell and "N" an empty one.
        return label != null ? "C" : "N";
    }
}
