package unnamed;

/** Bit range (BitRange) under the name of the AAP field records. */
public class BitsField extends BitRange {

    /**
     * Passes the holder and the lo..hi bounds to BitRange unchanged.
     */
    public BitsField(BitFlags holder, int lo, int hi) {
        super(holder, lo, hi);
    }
}
