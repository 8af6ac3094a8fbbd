package unnamed;

/**
 * Gets each new position fix.
 */
public interface Listener {

    void handle(Event event);
}
