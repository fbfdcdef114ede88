package environment;

import servers.ServerEnvironment;

/**
 * Fallback base URLs of the game's servers. They point at this machine, on the port of the
 * system property doodle.server.port (default 8787).
 */
public class EnvironmentManager implements ServerEnvironment {
	private static final EnvironmentManager INSTANCE = new EnvironmentManager();

	public static EnvironmentManager getInstance() {
		return INSTANCE;
	}

	protected String getBase() {
		return "http://127.0.0.1:" + Integer.getInteger("doodle.server.port", 8787);
	}

	@Override
	public String getConfigUrl() {
		return getBase() + "/";
	}

	@Override
	public String getResourceUrl() {
		return getBase() + "/ad/";
	}
}
