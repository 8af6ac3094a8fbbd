package unnamed;

/** Size limit (SizeLimit) under the name of the AAP transfer session fields. */
public class SizeSpec extends SizeLimit {

    /**
     * Longer values are refused and shorter ones are kept as they are; there is no padding.
     */
    public SizeSpec(long max, boolean flag1, boolean flag2) {
        super(max, flag1, flag2);
    }
}
