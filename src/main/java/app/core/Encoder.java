package app.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes a value for a request path or query.
 */
public final class Encoder {
	private Encoder() {
	}

	/**
	 * @param label what the value is, for the error message only
	 */
	public static String encode(String label, String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("cannot encode " + label, e);
		}
	}
}
