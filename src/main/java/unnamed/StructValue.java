package unnamed;

/** Nested record field (StructField) under the name of the AAP message packets. */
public class StructValue extends StructField {

    public StructValue(StructRecord record) {
        // Without a guard, the record is always written and parsed.
        super(record);
    }

    public StructValue(StructRecord record, Guard guard) {
        super(record, guard);
    }
}
