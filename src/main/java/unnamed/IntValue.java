package unnamed;

/** One unsigned byte (UInt8Value) under the name of the AAP field records. */
public class IntValue extends UInt8Value {

    public IntValue(long value) {
        super(value);
    }

    /**
     * The guard decides whether this field is written and read at all.
     */
    public IntValue(long value, Guard guard) {
        super(value, guard);
    }
}
