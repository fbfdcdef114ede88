package app.core;

/**
 * Marks the app-wide settings object handed to the services.
 */
public interface AppSettings {
}
