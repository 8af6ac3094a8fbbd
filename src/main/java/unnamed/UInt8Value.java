/*
 * One-byte unsigned field, values 0 to 255. FixedIntValue does the encoding, and getValue narrows
 * its result to Short.
 */
package unnamed;

/**
 * One unsigned byte, held as Short.
 */
public class UInt8Value extends FixedIntValue {

    public UInt8Value(long value) {
        this(value, null, null);
    }

    public UInt8Value(long value, Guard guard) {
        this(value, guard, null);
    }

    public UInt8Value(long value, Guard guard, Converter converter) {
        super(value, 1, false, guard, converter);
    }

    @Override
    public Short getValue() {
        // This cast expects FixedIntValue to hold a Short for a one-byte unsigned value.
        return (Short) super.getValue();
    }
}
