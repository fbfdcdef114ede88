/*
 * Supplies the server list; ServerSelector rereads it on each select and canRetry.
 */
package servers;

import java.util.List;

public interface ServerListProvider<T> {
	List<T> getServers();
}
