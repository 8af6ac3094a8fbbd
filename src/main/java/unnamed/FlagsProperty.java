package unnamed;

/** Flags holder field (FlagsField) under the name of the AMCUIP packets. */
public class FlagsProperty extends FlagsField {

    public FlagsProperty(BitFlags holder) {
        // Without a guard, the bits are always written and read.
        super(holder);
    }

    public FlagsProperty(BitFlags holder, Guard guard) {
        super(holder, guard);
    }
}
