package app.net;

import com.badlogic.gdx.Gdx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipInputStream;

import app.logging.Logger;

/**
 * HTTP GET client. A failed request, an error status or an empty body is reported as null.
 * Asynchronous requests run on a background thread and deliver on the game thread
 * (Gdx.app.postRunnable) when the backend runs.
 */
public class WebClient {
	/**
	 * @param compressed the body is base64 text of a zip archive; its first entry is the reply
	 * @param async      run on a background thread
	 */
	public void get(final String url, final ResponseHandler handler, final boolean compressed, final boolean async) {
		if (async) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					deliver(handler, fetch(url, compressed), true);
				}
			}, "WebClient");
			thread.setDaemon(true);
			thread.start();
		} else {
			deliver(handler, fetch(url, compressed), false);
		}
	}

	/**
	 * Gets the reply text in the background; onText gets it (null on failure) as get delivers it.
	 */
	public void getText(String url, final java.util.function.Consumer<String> onText) {
		get(url, new ResponseHandler() {
			@Override
			public void onResult(String responseBody) {
				onText.accept(responseBody);
			}

			@Override
			public void onBytes(byte[] responseBody) {
			}

			@Override
			public ReturnType getReturnType() {
				return ReturnType.STRING;
			}
		}, false, true);
	}

	/**
	 * The body of a GET request, or null.
	 */
	private byte[] fetch(String url, boolean compressed) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Logger.get().debug("WebClient GET " + url + " -> " + code);
				return null;
			}
			byte[] body;
			try (InputStream in = connection.getInputStream()) {
				body = readAll(in);
			}
			if (compressed && body.length > 0) {
				body = unzip(Base64.getMimeDecoder().decode(body));
			}
			return body == null || body.length == 0 ? null : body;
		} catch (Exception e) {
			Logger.get().debug("WebClient GET " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The first entry of a zip archive, or null when there is none.
	 */
	private static byte[] unzip(byte[] zip) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			return in.getNextEntry() == null ? null : readAll(in);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private void deliver(final ResponseHandler handler, final byte[] body, boolean async) {
		Runnable result = new Runnable() {
			@Override
			public void run() {
				if (handler.getReturnType() == ResponseHandler.ReturnType.BYTES) {
					handler.onBytes(body);
				} else {
					handler.onResult(body == null ? null : new String(body, StandardCharsets.UTF_8));
				}
			}
		};
		if (async && Gdx.app != null) {
			Gdx.app.postRunnable(result);
		} else {
			result.run();
		}
	}
}
