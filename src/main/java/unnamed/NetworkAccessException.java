package unnamed;

/**
 * Unchecked failure of a network access (binding, address lookup).
 */
public class NetworkAccessException extends RuntimeException {

    public NetworkAccessException(Throwable cause) {
        super(cause);
    }

    /**
     * Formats any throwable the way connection failures are logged.
     */
    public static String toLogString(Throwable t) {
        return ConnectionFailedException.describe(t);
    }
}
