package unnamed;

/** Four bytes unsigned (UInt32Value) under the name of the AAP request PDUs. */
public class LongField extends UInt32Value {

    /**
     * The value passes to UInt32Value as given.
     */
    public LongField(long value) {
        super(value);
    }

    public LongField(long value, Guard guard) {
        super(value, guard);
    }
}
