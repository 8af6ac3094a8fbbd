package unnamed;

/** PacketException for an AMCUIP frame without its delimiters. */
public class InvalidPacketException extends PacketException {

    public InvalidPacketException(String message) {
        // Only a message is kept; no cause is attached.
        super(message);
    }
}
