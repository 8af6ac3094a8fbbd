package unnamed;

/**
 * CommLog under the name the form registry and the firewall use.
 */
public class AppLog extends CommLog {

    /**
     * One shared instance; every caller logs through it.
     */
    public static final AppLog instance = new AppLog();

    /** Logs in category 1, the tag before the message. */
    public void log(String tag, String message) {
        CommLog.log(1L, tag + ": " + message);
    }
}
