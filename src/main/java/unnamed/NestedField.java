package unnamed;

/** Flags holder field (FlagsField) under the name of the AAP message PDUs. */
public class NestedField extends FlagsField {

    public NestedField(BitFlags holder) {
        super(holder);
    }

    /**
     * The holder and the guard pass to FlagsField as given.
     */
    public NestedField(BitFlags holder, Guard guard) {
        super(holder, guard);
    }
}
