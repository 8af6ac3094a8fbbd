package unnamed;

/** Two bytes unsigned (UInt16Value) under the name of the AAP packets. */
public class ShortValue extends UInt16Value {

    /**
     * Same as UInt16Value: two unsigned bytes, with an optional guard.
     */
    public ShortValue(long value) {
        super(value);
    }

    public ShortValue(long value, Guard guard) {
        super(value, guard);
    }
}
