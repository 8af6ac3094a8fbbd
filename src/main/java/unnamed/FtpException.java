package unnamed;

/**
 * A failed FTP exchange: a refused command, a broken data connection or a local file error.
 */
public class FtpException extends RuntimeException {

    public FtpException(String message) {
        super(message);
    }

    /**
     * Without a message, getMessage gives the cause's toString.
     */
    public FtpException(Throwable cause) {
        super(cause);
    }

    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
