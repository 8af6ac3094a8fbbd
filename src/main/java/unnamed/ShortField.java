package unnamed;

/** One unsigned byte (UInt8Value) under the name of the AAP group member response. */
public class ShortField extends UInt8Value {

    /**
     * Same as UInt8Value: one unsigned byte, with an optional guard.
     */
    public ShortField(long value) {
        super(value);
    }

    public ShortField(long value, Guard guard) {
        super(value, guard);
    }
}
