package app.net;

/**
 * Receives the reply of a WebClient request: onResult with the body text (null on failure or an
 * empty reply) or onBytes with the raw body, as getReturnType asks.
 */
public interface ResponseHandler {
	enum ReturnType {
		STRING, BYTES
	}

	void onResult(String responseBody);

	void onBytes(byte[] responseBody);

	ReturnType getReturnType();
}
