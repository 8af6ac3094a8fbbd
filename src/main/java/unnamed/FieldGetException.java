package unnamed;

/**
 * A record field could not be read for a statement.
 */
public class FieldGetException extends DataException {

    /**
     * The message and cause go to DataException unchanged.
     */
    public FieldGetException(String message, Throwable cause) {
        super(message, cause);
    }
}
