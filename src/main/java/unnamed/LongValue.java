package unnamed;

/** Four bytes unsigned (UInt32Value) under the name of the AAP field records. */
public class LongValue extends UInt32Value {

    public LongValue(long value) {
        super(value);
    }

    public LongValue(long value, Guard guard) {
        super(value, guard);
    }

    /**
     * With a converter, such as a LongRange, but no guard.
     */
    public LongValue(long value, Converter converter) {
        super(value, null, converter);
    }
}
