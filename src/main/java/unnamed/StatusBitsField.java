package unnamed;

/** Bit range condition (BitRangeCondition) under the name of the AMCUIP packets. */
public class StatusBitsField extends BitRangeCondition {

    public StatusBitsField(BitRange range, int value) {
        // Same as BitRangeCondition: compares the bits in range with value.
        super(range, value);
    }
}
