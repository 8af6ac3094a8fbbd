package unnamed;

/** Size limit (SizeLimit) under the name of the AAP and AMCUIP message fields. */
public class LengthLimit extends SizeLimit {

    public LengthLimit(int size) {
        super(size);
    }

    /**
     * Both flags pass to SizeLimit as given.
     */
    public LengthLimit(long max, boolean flag1, boolean flag2) {
        super(max, flag1, flag2);
    }
}
