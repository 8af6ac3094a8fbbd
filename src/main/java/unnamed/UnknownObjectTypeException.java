package unnamed;

/**
 * A business object of a type that the send queue does not handle.
 */
public class UnknownObjectTypeException extends RuntimeException {

    public UnknownObjectTypeException(Throwable cause) {
        // Wraps the cause and adds no message of its own.
        super(cause);
    }
}
