package app.net;

import com.somecompany.common.storage.ServerInfo;

import servers.ServerSelector;

/**
 * Builds request URLs: the root is the selected server's URL, or the base when no server is
 * selected; then the uri and the extra query parameters.
 */
public final class UrlBuilder {
	private UrlBuilder() {
	}

	public static String build(String base, String uri, ServerSelector<?> selector, String params) {
		String root = base;
		Object server = selector.select();
		if (server instanceof ServerInfo) {
			root = ((ServerInfo) server).getUrl();
		}
		StringBuilder url = new StringBuilder(root == null ? "" : root);
		if (uri != null && !uri.isEmpty()) {
			boolean slashEnd = url.length() > 0 && url.charAt(url.length() - 1) == '/';
			boolean slashStart = uri.startsWith("/");
			if (slashEnd && slashStart) {
				url.append(uri, 1, uri.length());
			} else if (!slashEnd && !slashStart) {
				url.append('/').append(uri);
			} else {
				url.append(uri);
			}
		}
		if (params != null && !params.isEmpty()) {
			url.append(url.indexOf("?") >= 0 ? '&' : '?').append(params);
		}
		return url.toString();
	}
}
