/*
 * Output channel that takes one text message per send call.
 */
package app.events;

public interface MessageSink {
    void send(String message);
}
