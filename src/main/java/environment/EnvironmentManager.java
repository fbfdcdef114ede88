package environment;

import com.brirelin.findthedoodle2.AndroidSettings;

import servers.ServerEnvironment;

/**
 * Fallback base URLs of the game's servers: the host and port of AndroidSettings.
 */
public class EnvironmentManager implements ServerEnvironment {
	private static final EnvironmentManager INSTANCE = new EnvironmentManager();

	public static EnvironmentManager getInstance() {
		return INSTANCE;
	}

	private String getBase() {
		return "http://" + AndroidSettings.HOST + ":" + AndroidSettings.getServerPort();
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
