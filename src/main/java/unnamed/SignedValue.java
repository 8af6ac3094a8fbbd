package unnamed;

/**
 * Two bytes signed, held as Short (AMCUIP status codes are negative).
 */
public class SignedValue extends FixedIntValue {

    public SignedValue(long value) {
        this(value, null, null);
    }

    public SignedValue(long value, Guard guard) {
        this(value, guard, null);
    }

    public SignedValue(long value, Guard guard, Converter converter) {
        // Two bytes, signed: -32768 to 32767, wide enough for the negative status codes.
        super(value, 2, true, guard, converter);
    }

    @Override
    public Short getValue() {
        return (Short) super.getValue();
    }
}
