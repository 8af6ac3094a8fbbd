package unnamed;

/** Flags holder field (FlagsField) under the name of the AMCUIP records. */
public class FlagsHolder extends FlagsField {

    public FlagsHolder(BitFlags holder) {
        // Without a guard, the bits are always written and read.
        super(holder);
    }

    public FlagsHolder(BitFlags holder, Guard guard) {
        super(holder, guard);
    }
}
