/*
 * Unchecked exception that carries only a message, passed to RuntimeException.
 */
package unnamed;

public final class InternalStateException extends RuntimeException {
    public InternalStateException(String message) {
        super(message);
    }
}
