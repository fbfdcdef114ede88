package app.events;

/**
 * Gives the platform context (an Activity or Application on Android).
 */
public interface HostContext {
	Object getContext();
}
