package unnamed;

/** PacketException for an AAP packet of another protocol version. */
public class ProtocolVersionException extends PacketException {

    /**
     * Carries the message only, with no cause.
     */
    public ProtocolVersionException(String message) {
        super(message);
    }
}
