package unnamed;

/**
 * Field that wraps a nested record (such as a position) and writes it in its place when its guard
 * passes; parsing fills the record it holds.
 */
public class StructField extends BinaryField {

    private StructRecord m_record;
    private final Guard m_guard;
    private final int m_order;

    public StructField(StructRecord record) {
        this(record, null);
    }

    public StructField(StructRecord record, Guard guard) {
        m_record = record;
        m_guard = guard;
        // The order number is taken once, at construction.
        m_order = FieldOrder.next();
    }

    public Object getValue() {
        return m_record;
    }

    /** Stores the record and tells the guard (a flag guard then marks the field present). */
    public void setValue(Object record) {
        // A value that is not a StructRecord throws ClassCastException before the guard is told.
        m_record = (StructRecord) record;
        if (m_guard != null)
            m_guard.update();
    }

    /** The record in the type the caller needs, e.g. {@code AapFieldPosition p = pdu.Position.getRecord()}. */
    @SuppressWarnings("unchecked")
    public <T> T getRecord() {
        return (T) m_record;
    }

    public void setObjectValue(Object record) {
        setValue(record);
    }

    public Guard getGuard() {
        return m_guard;
    }

    private boolean isPresent() {
        // With no guard, the record is always present.
        return m_guard == null || m_guard.isSatisfied();
    }

    @Override
    public void format(DataStream stream) {
        // An absent record writes no bytes and parses none. Format and parse test the same guard,
        // so the stream stays aligned.
        if (isPresent())
            m_record.format(stream);
    }

    @Override
    public void parse(DataStream stream) {
        if (isPresent())
            m_record.parse(stream);
    }

    @Override
    public int getOrder() {
        return m_order;
    }

    @Override
    public void reset() {
        // Clears the held record's contents; the reference and the guard are left alone.
        m_record.reset();
    }
}
