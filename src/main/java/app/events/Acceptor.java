/*
 * Generic single-method callback that receives one value of type S.
 */
package app.events;

public interface Acceptor<S> {
    void accept(S string);
}
