package unnamed;

/** Single-value field (BaseValue) under the name BytesValue extends. */
public abstract class ValueField extends BaseValue {

    public ValueField(Object value, Guard guard, Converter converter) {
        // All three arguments go unchanged to BaseValue.
        super(value, guard, converter);
    }
}
