package unnamed;

/** Size limit (SizeLimit) under the name of the AMCUIP message record. */
public class BoundedLength extends SizeLimit {

    /**
     * Passes max and both flags on to SizeLimit unchanged.
     */
    public BoundedLength(long max, boolean flag1, boolean flag2) {
        super(max, flag1, flag2);
    }
}
