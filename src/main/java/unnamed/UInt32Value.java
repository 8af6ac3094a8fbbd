package unnamed;

/**
 * Four bytes unsigned, held as Long; a negative value is written as its low 32 bits.
 */
public class UInt32Value extends FixedIntValue {

    public UInt32Value(long value) {
        this(value, null, null);
    }

    public UInt32Value(long value, Guard guard) {
        this(value, guard, null);
    }

    public UInt32Value(long value, Guard guard, Converter converter) {
        // Four bytes, unsigned: 0 to 4294967295. A value of -1 is written as 0xFFFFFFFF.
        super(value, 4, false, guard, converter);
    }

    @Override
    public Long getValue() {
        return (Long) super.getValue();
    }
}
