package unnamed;

/**
 * Satisfied while a bit range holds the given value.
 */
public class BitRangeCondition extends Guard {

    private final BitRange m_range;
    private final int m_value;

    public BitRangeCondition(BitRange range, int value) {
        m_range = range;
        m_value = value;
    }

    @Override
    public boolean isSatisfied() {
        // Read from the holder on each check, so the result follows later changes to the bits.
        return m_range.get() == m_value;
    }
}
