package unnamed;

/**
 * Log2 under the name the form registry and the firewall use.
 */
public class AppLog extends Log2 {

    public static final AppLog instance = new AppLog();

    /** Logs in category 1, the tag before the message. */
    public void log(String tag, String message) {
        Log2.log(1L, tag + ": " + message);
    }
}
