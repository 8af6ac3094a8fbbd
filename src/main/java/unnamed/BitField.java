package unnamed;

/** Bit range (BitRange) under the name of the AAP message PDUs. */
public class BitField extends BitRange {

    /**
     * Bits lo to hi inclusive, as in BitRange.
     */
    public BitField(BitFlags holder, int lo, int hi) {
        super(holder, lo, hi);
    }
}
