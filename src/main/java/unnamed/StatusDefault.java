package unnamed;

/** Field value condition (FieldValueCondition) under the name of the AMCUIP responses. */
public class StatusDefault extends FieldValueCondition {

    public StatusDefault(NumericValue field, long value) {
        // Same as FieldValueCondition, on the given numeric field and value.
        super(field, value);
    }
}
