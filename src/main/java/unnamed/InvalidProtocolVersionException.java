package unnamed;

/** PacketException for an AMCUIP packet outside the supported versions. */
public class InvalidProtocolVersionException extends PacketException {

    public InvalidProtocolVersionException(String message) {
        // Only a message is kept; no cause is attached.
        super(message);
    }
}
