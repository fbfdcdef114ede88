// Stand-in for the analytics SDK: writes one log line per event and reports success.
package app.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.logging.Logger;

public class LogEventLogger implements EventLogger {
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Override
	public EventLogResult logEvent(String prefix, String id, String result) {
		return record(prefix + " " + id + " " + result);
	}

	@Override
	public EventLogResult logEventWithParams(String prefix, String[] keys, String[] values) {
		StringBuilder line = new StringBuilder(prefix);
		for (int i = 0; keys != null && i < keys.length; i++) {
			line.append(' ').append(keys[i]).append('=').append(values != null && i < values.length ? values[i] : null);
		}
		return record(line.toString());
	}

	private EventLogResult record(String line) {
		events.add(line);
		Logger.get().info("event: " + line);
		return EventLogResult.SUCCESS;
	}

	/**
	 * The events logged so far, oldest first.
	 */
	public List<String> getEvents() {
		return new ArrayList<String>(events);
	}
}
