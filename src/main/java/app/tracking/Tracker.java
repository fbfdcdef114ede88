package app.tracking;

/**
 * Marks an install/attribution tracker.
 */
public interface Tracker {
}
