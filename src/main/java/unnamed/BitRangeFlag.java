package unnamed;

/** Bit range (BitRange) under the name of the AAP and AMCUIP status flags. */
public class BitRangeFlag extends BitRange {

    /**
     * Passes the holder and the lo..hi bounds to BitRange unchanged.
     */
    public BitRangeFlag(BitFlags holder, int lo, int hi) {
        super(holder, lo, hi);
    }
}
