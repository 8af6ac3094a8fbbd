package unnamed;

/**
 * A record object of the mapped class could not be created.
 */
public class ObjectCreateException extends DataException {

    public ObjectCreateException(String message, Throwable cause) {
        // The cause stays attached for the stack trace.
        super(message, cause);
    }
}
