package unnamed;

/**
 * The terminal answered a request with an error; 17 = the message is not in its queue.
 */
public class ActionException extends Exception {

    private final int errorCode;

    /**
     * The terminal's code, kept so callers can tell code 17 apart from other errors.
     */
    public ActionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
