package unnamed;

/**
 * The converter did not answer in time.
 */
public class ConverterTimeoutException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; wraps the cause.
     */
    public ConverterTimeoutException(Throwable cause) {
        super(cause);
    }
}
