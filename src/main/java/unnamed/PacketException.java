package unnamed;

/**
 * A packet or field that can't be encoded or decoded: bad type, version, delimiter, CRC, length or
 * value. Unchecked, as the codec methods declare no exceptions.
 */
public class PacketException extends RuntimeException {

    public PacketException(String message) {
        super(message);
    }

    /**
     * The message becomes cause.toString(), as RuntimeException does.
     */
    public PacketException(Throwable cause) {
        super(cause);
    }

    public PacketException(String message, Throwable cause) {
        super(message, cause);
    }
}
