package unnamed;

/**
 * Satisfied while one bit of a numeric field has the given value (0 or 1).
 */
public class BitMatchGuard extends Guard {

    private final NumericValue m_field;
    private final int m_bit;
    private final int m_value;

    public BitMatchGuard(NumericValue field, int bit, int value) {
        m_field = field;
        m_bit = bit;
        m_value = value;
    }

    @Override
    public boolean isSatisfied() {
        // Value 6 (0b110) gives 1 at bit 1 and 0 at bit 0. A m_value other than 0 or 1 never
        // matches.
        return ((((Number) m_field.getValue()).longValue() >> m_bit) & 1L) == m_value;
    }
}
