package unnamed;

/** Combined guard (CompositeCondition) of the AMCUIP status bits; combine joins with or. */
public class BitRangeExpression extends CompositeCondition {

    public BitRangeExpression(Guard first) {
        super(first);
    }

    /**
     * Always joins with or; there is no and form here.
     */
    public CompositeCondition combine(Guard other) {
        return or(other);
    }
}
