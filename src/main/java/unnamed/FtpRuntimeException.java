package unnamed;

/**
 * FtpException raised where the FTP client wraps a lower-level failure.
 */
public class FtpRuntimeException extends FtpException {

    /**
     * A catch of FtpException also catches this; the message is the cause's toString.
     */
    public FtpRuntimeException(Throwable cause) {
        super(cause);
    }
}
