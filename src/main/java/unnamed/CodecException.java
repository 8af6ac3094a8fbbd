package unnamed;

/** PacketException under the name the AOMIP text packets use. */
public class CodecException extends PacketException {

    /**
     * Adds no state, so code that catches PacketException catches this too.
     */
    public CodecException(Throwable cause) {
        super(cause);
    }

    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
