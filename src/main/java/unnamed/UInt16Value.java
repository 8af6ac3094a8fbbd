/*
 * Two-byte unsigned field, values 0 to 65535. FixedIntValue does the encoding, and getValue
 * narrows its result to Integer.
 */
package unnamed;

/**
 * Two bytes unsigned, held as Integer.
 */
public class UInt16Value extends FixedIntValue {

    public UInt16Value(long value) {
        this(value, null, null);
    }

    public UInt16Value(long value, Guard guard) {
        this(value, guard, null);
    }

    public UInt16Value(long value, Guard guard, Converter converter) {
        super(value, 2, false, guard, converter);
    }

    @Override
    public Integer getValue() {
        // This cast expects FixedIntValue to hold an Integer for a two-byte unsigned value.
        return (Integer) super.getValue();
    }
}
