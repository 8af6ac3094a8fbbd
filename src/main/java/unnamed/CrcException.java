package unnamed;

/** PacketException for an AOMIP packet whose CRC does not match. */
public class CrcException extends PacketException {

    /**
     * Handlers catching PacketException also catch this.
     */
    public CrcException(String message) {
        super(message);
    }
}
