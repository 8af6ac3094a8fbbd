package unnamed;

/**
 * Carries a checked exception through code that declares none.
 */
public class WrappedException extends RuntimeException {

    /**
     * Callers get the checked exception back through getCause(); the message is the cause's
     * toString().
     */
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
