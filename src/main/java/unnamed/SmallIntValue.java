package unnamed;

/** Two bytes unsigned (UInt16Value) under the name of the AAP message PDUs. */
public class SmallIntValue extends UInt16Value {

    public SmallIntValue(long value) {
        // Same as UInt16Value: two unsigned bytes, with an optional guard.
        super(value);
    }

    public SmallIntValue(long value, Guard guard) {
        super(value, guard);
    }
}
