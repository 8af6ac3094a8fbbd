package unnamed;

/**
 * Range of a numeric value (min to max, inclusive); a value outside is refused with
 * PacketException.
 */
public class LongRange implements Converter {

    private final long m_min;
    private final long m_max;

    public LongRange(long min, long max) {
        m_min = min;
        m_max = max;
    }

    @Override
    public Object convert(Object value) {
        long number = ((Number) value).longValue();
        // Bounds are inclusive: with 0 to 255, 255 passes and 256 throws.
        if (number < m_min || number > m_max)
            throw new PacketException("Value " + number + " is out of the range " + m_min + " to " + m_max + "!");
        return value;
    }
}
