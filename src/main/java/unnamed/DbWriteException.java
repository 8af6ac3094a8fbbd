package unnamed;

/**
 * An insert, update, delete or commit failed.
 */
public class DbWriteException extends DataException {

    public DbWriteException(Throwable cause) {
        super(cause);
    }

    /**
     * For a failing write that needs naming beyond the cause.
     */
    public DbWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
