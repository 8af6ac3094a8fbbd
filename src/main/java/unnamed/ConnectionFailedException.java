package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Unchecked failure of an I/O step (socket, process, stream), with helpers that turn a throwable into log text.
 */
public class ConnectionFailedException extends RuntimeException {

    public ConnectionFailedException(Throwable cause) {
        super(cause);
    }

    /** One line: the class and the message. */
    public static String describe(Throwable t) {
        // A null message prints as "null", as in "java.io.IOException: null".
        return t.getClass().getName() + ": " + t.getMessage();
    }

    /** The whole stack trace as text. */
    public static String getStackTraceText(Throwable t) {
        // Includes the causes, as printStackTrace prints them.
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
