package unnamed;

/** Bit range (BitRange) under the name of the AMCUIP form flags. */
public class BitsFlag extends BitRange {

    /**
     * Passes the holder and the lo..hi bounds to BitRange unchanged.
     */
    public BitsFlag(BitFlags holder, int lo, int hi) {
        super(holder, lo, hi);
    }
}
