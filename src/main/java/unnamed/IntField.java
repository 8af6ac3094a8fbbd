package unnamed;

/** Two bytes unsigned (UInt16Value) under the name of the AAP request PDUs. */
public class IntField extends UInt16Value {

    public IntField(long value) {
        super(value);
    }

    /**
     * The guard decides whether this field is written and read at all.
     */
    public IntField(long value, Guard guard) {
        super(value, guard);
    }
}
