package unnamed;

/**
 * Unchecked failure to join a Wi-Fi network.
 */
public class WifiConnectionException extends RuntimeException {

    public WifiConnectionException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString(), as RuntimeException(Throwable) sets it.
     */
    public WifiConnectionException(Throwable cause) {
        super(cause);
    }
}
