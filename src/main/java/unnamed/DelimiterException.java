package unnamed;

/** PacketException for an AOMIP frame without its delimiters. */
public class DelimiterException extends PacketException {

    /**
     * The message goes to PacketException unchanged.
     */
    public DelimiterException(String message) {
        super(message);
    }
}
