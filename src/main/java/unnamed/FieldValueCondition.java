package unnamed;

/**
 * Satisfied while a numeric field (read earlier on the wire) equals the given value.
 */
public class FieldValueCondition extends Guard {

    private final NumericValue m_field;
    private final long m_value;

    public FieldValueCondition(NumericValue field, long value) {
        m_field = field;
        m_value = value;
    }

    @Override
    public boolean isSatisfied() {
        // Compares as long, so a Short 255 equals a value of 255. m_field must come earlier on the
        // wire.
        return ((Number) m_field.getValue()).longValue() == m_value;
    }
}
