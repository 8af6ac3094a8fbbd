/*
 * Wraps a fixed-size integer value and returns it as a Byte; the shorter constructors pass null
 * for the guard and converter.
 */
package unnamed;

/**
 * One signed byte, held as Byte.
 */
public class ByteValue extends FixedIntValue {

    public ByteValue(long value) {
        this(value, null, null);
    }

    public ByteValue(long value, Guard guard) {
        this(value, guard, null);
    }

    public ByteValue(long value, Guard guard, Converter converter) {
        super(value, 1, true, guard, converter);
    }

    @Override
    public Byte getValue() {
        // The cast throws ClassCastException if the superclass value is not a Byte.
        return (Byte) super.getValue();
    }
}
