package unnamed;

/**
 * Thrown by the AAP factories for a packet, clock or sample type they do not know; the message
 * names the type.
 */
public class UnknownTypeException extends UncheckedException {
    public UnknownTypeException(String mark) {
        // mark becomes the message that names the unknown type.
        super(mark);
    }
}
