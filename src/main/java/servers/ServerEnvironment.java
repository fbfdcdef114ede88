package servers;

/**
 * Base URLs used when no server from the config can be selected.
 */
public interface ServerEnvironment {
	String getConfigUrl();

	String getResourceUrl();
}
