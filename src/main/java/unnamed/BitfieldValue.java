package unnamed;

/** Flags holder field (FlagsField) under the name of the AAP session packets. */
public class BitfieldValue extends FlagsField {

    public BitfieldValue(BitFlags holder) {
        super(holder);
    }

    /**
     * Same as the one-argument form, with the guard handed to FlagsField.
     */
    public BitfieldValue(BitFlags holder, Guard guard) {
        super(holder, guard);
    }
}
