package unnamed;

/** One unsigned byte (UInt8Value) under the name of the AMCUIP packets. */
public class UnsignedValue extends UInt8Value {

    public UnsignedValue(long value) {
        // Same as UInt8Value: one unsigned byte, with an optional guard.
        super(value);
    }

    public UnsignedValue(long value, Guard guard) {
        super(value, guard);
    }
}
