package unnamed;

/** PacketException for an AMCUIP packet of an unknown type. */
public class InvalidPacketTypeException extends PacketException {

    public InvalidPacketTypeException(String message) {
        // Only a message is kept; no cause is attached.
        super(message);
    }
}
