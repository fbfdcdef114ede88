package logging;

/**
 * Marker for the object that hosts the logger (the Android application). It has no members.
 */
public interface LogHost {
}
