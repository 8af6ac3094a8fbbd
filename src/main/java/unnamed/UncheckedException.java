package unnamed;

/**
 * Unchecked error carrying only a text; UnknownTypeException is the one the AAP factories throw.
 */
public class UncheckedException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it or catch it.
     */
    public UncheckedException(String message) {
        super(message);
    }
}
