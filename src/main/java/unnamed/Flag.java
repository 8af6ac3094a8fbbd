package unnamed;

/**
 * A bit or bit range (lo to hi inclusive, from the least significant bit) of a BitFlags holder,
 * passed to its isSet/getField/setField methods.
 */
public class Flag {

    public final int lo;
    public final int hi;

    /**
     * Both ends are inclusive; lo equals hi for a single bit.
     */
    public Flag(int lo, int hi) {
        this.lo = lo;
        this.hi = hi;
    }
}
