package app.events;

/**
 * Marks a store of app metadata.
 */
public interface MetaStore {
}
