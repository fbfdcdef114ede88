package timing;

/**
 * The game's flow timer. The game object makes one; nothing in this game reads it yet.
 */
public class FlowTimer {
}
