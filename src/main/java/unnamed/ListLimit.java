package unnamed;

/**
 * Largest element count of a list: convert takes the count the list would reach and refuses one
 * over the limit with PacketException.
 */
public class ListLimit implements Converter {

    private final long m_max;

    public ListLimit(int max) {
        m_max = max;
    }

    /** @param flag : kept as given; no caller shows its meaning */
    public ListLimit(int max, boolean flag) {
        this(max);
    }

    @Override
    public Object convert(Object count) {
        // Compared as long, so any Number works; a count equal to the limit passes, e.g. 10 with
        // max 10.
        if (((Number) count).longValue() > m_max)
            throw new PacketException("List of " + count + " elements is over the limit of " + m_max + "!");
        // The count comes back unchanged.
        return count;
    }
}
