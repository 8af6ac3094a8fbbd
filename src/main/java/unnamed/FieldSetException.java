package unnamed;

/**
 * A value read from the database could not be set into a record field.
 */
public class FieldSetException extends DataException {

    /**
     * The message and cause go to DataException unchanged.
     */
    public FieldSetException(String message, Throwable cause) {
        super(message, cause);
    }
}
