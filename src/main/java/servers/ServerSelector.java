package servers;

import java.util.List;

/**
 * Walks a server list: select gives the current server, markFailed moves to the next one and
 * counts the failure, canRetry says whether an untried server is left.
 */
public class ServerSelector<T> {
	private final ServerListProvider<T> provider;
	private int index;
	private int failures;

	public ServerSelector(ServerListProvider<T> provider) {
		this.provider = provider;
	}

	/**
	 * The current server, or null for an empty list.
	 */
	public T select() {
		List<T> list = provider.getServers();
		if (list.isEmpty()) {
			return null;
		}
		return list.get(index % list.size());
	}

	public void markFailed() {
		failures++;
		index++;
	}

	public boolean canRetry() {
		return failures < provider.getServers().size();
	}

	/**
	 * Clears the failure count; with toFirst the next select starts again at the first server.
	 */
	public void reset(boolean toFirst) {
		failures = 0;
		if (toFirst) {
			index = 0;
		}
	}
}
