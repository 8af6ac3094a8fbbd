package unnamed;

/** One unsigned byte (UInt8Value) under the name of the AAP packets. */
public class UnsignedByteValue extends UInt8Value {

    public UnsignedByteValue(long value) {
        // Same as UInt8Value: one unsigned byte, with an optional guard.
        super(value);
    }

    public UnsignedByteValue(long value, Guard guard) {
        super(value, guard);
    }
}
