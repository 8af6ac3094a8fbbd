package unnamed;

/**
 * Base of the unchecked database errors that TableDao and the stores throw.
 */
public class DataException extends RuntimeException {

    /**
     * Unchecked, so store methods need not declare it; pass the driver's failure as the cause.
     */
    public DataException(String message) {
        super(message);
    }

    public DataException(Throwable cause) {
        super(cause);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
