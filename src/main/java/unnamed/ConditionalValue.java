package unnamed;

/** Combined guard (CompositeCondition) under the name of the AMCUIP packets. */
public class ConditionalValue extends CompositeCondition {

    /**
     * Adds nothing; or and and behave as in CompositeCondition.
     */
    public ConditionalValue(Guard first) {
        super(first);
    }
}
