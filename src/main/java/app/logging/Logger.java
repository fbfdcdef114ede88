package app.logging;

import com.badlogic.gdx.Gdx;

/**
 * The app log. Writes through Gdx.app once the backend runs, else to standard output.
 */
public class Logger {
	private static final Logger INSTANCE = new Logger();
	private String tag = "DoodleFind2";
	private Object host;

	public static Logger get() {
		return INSTANCE;
	}

	/**
	 * Binds the log to its platform host; the tag becomes the host's class name.
	 */
	public void init(Object host) {
		this.host = host;
		if (host != null) {
			tag = host.getClass().getSimpleName();
		}
	}

	public Object getHost() {
		return host;
	}

	public void debug(String... parts) {
		write("D", parts);
	}

	public void info(String... parts) {
		write("I", parts);
	}

	public void warn(String... parts) {
		write("W", parts);
	}

	public void error(String... parts) {
		write("E", parts);
	}

	private void write(String level, String[] parts) {
		String message = parts == null ? "null" : String.join(" ", parts);
		if (Gdx.app != null) {
			if ("E".equals(level)) {
				Gdx.app.error(tag, message);
			} else {
				Gdx.app.log(tag, level + " " + message);
			}
		} else {
			System.out.println(level + "/" + tag + ": " + message);
		}
	}
}
