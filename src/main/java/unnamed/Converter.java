package unnamed;

/**
 * Checks or adapts a value before a field stores it; throws PacketException when it is refused.
 */
public interface Converter extends ValueConverter {
}
