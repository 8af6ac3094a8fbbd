package unnamed;

/** PacketException for an AOMIP packet of an unknown or unexpected type. */
public class ProtocolException extends PacketException {

    /**
     * Carries the message only, with no cause.
     */
    public ProtocolException(String message) {
        super(message);
    }
}
