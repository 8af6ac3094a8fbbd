package unnamed;

/** Bit range condition (BitRangeCondition) under the name of the AMCUIP packets. */
public class FlagDependency extends BitRangeCondition {

    public FlagDependency(BitRange range, int value) {
        // value is the bit range content that makes the field present.
        super(range, value);
    }
}
