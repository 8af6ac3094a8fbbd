package unnamed;

/**
 * A field that holds one value (number, date or bytes), with an optional presence guard and an
 * optional converter that checks each value it is given. It takes its wire order when built.
 */
public abstract class BaseValue extends BinaryField implements Comparable {

    private Object m_value;
    private final Object m_default;
    private final Guard m_guard;
    private final Converter m_converter;
    private final int m_order;

    public BaseValue(Object value, Guard guard, Converter converter) {
        // The value is stored as given: subclasses override setValue, and their state is not
        // built yet while this constructor runs.
        m_value = value;
        m_default = value;
        m_guard = guard;
        m_converter = converter;
        // Fields built later get higher numbers. The order the fields are declared in is their
        // order on the wire.
        m_order = FieldOrder.next();
    }

    public Object getValue() {
        return m_value;
    }

    /**
     * Stores the value in the holder type (see toHolderType), after the converter has checked it,
     * and tells the guard (a flag guard then marks the field present).
     */
    public void setValue(Object value) {
        // Converted to the holder type before the converter sees it, so the converter always gets
        // that type.
        Object converted = toHolderType(value);
        if (m_converter != null)
            converted = m_converter.convert(converted);
        m_value = converted;
        // A flag guard then marks the field present. Without a guard the field is always on the
        // wire.
        if (m_guard != null)
            m_guard.update();
    }

    /** The stored value as the holder type; numeric subclasses turn any Number into theirs. */
    protected Object toHolderType(Object value) {
        return value;
    }

    /** The stored value itself, for encoding (getValue may be overridden to show another form). */
    protected Object getStoredValue() {
        return m_value;
    }

    public Guard getGuard() {
        return m_guard;
    }

    /**
     * The converter given to the constructor, or null.
     */
    public Converter getSizeLimit() {
        return m_converter;
    }

    /** True when the field is on the wire: no guard, or a satisfied one. */
    protected boolean isPresent() {
        return m_guard == null || m_guard.isSatisfied();
    }

    @Override
    public int getOrder() {
        return m_order;
    }

    @Override
    public void reset() {
        // Puts back the value given at construction; no converter runs and no guard is told.
        m_value = m_default;
    }

    //---- Aliases ------------------------------------------------------------

    public void setObjectValue(Object value) {
        setValue(value);
    }

    //---- Comparison ---------------------------------------------------------

    @Override
    public int compareTo(Object other) {
        // Against another field it compares the two values. Against any other object, it compares
        // the value with that object.
        return (other instanceof BaseValue) ? compareToNumeric((BaseValue) other) : compareToValue(other);
    }

    /** 0 when the value equals obj; a Comparable value of the same class compares in its order. */
    public int compareToValue(Object obj) {
        Object value = getValue();
        if (value instanceof Comparable && obj != null && value.getClass() == obj.getClass())
            return ((Comparable) value).compareTo(obj);
        // Gives 0 or 1, never negative, when values are not Comparable of one class: a test of
        // equality, not an order.
        return (value == null ? obj == null : value.equals(obj)) ? 0 : 1;
    }

    public int compareToNumeric(BaseValue other) {
        return compareToValue(other.getValue());
    }

    public int compareValue(ValueField other) {
        return compareToValue(other.getValue());
    }

    public int compareBytes(Object obj) {
        return compareToValue(obj);
    }

    @Override
    public boolean equals(Object obj) {
        // Two fields are equal when their values compare as 0.
        return (obj instanceof BaseValue) && compareTo(obj) == 0;
    }
}
