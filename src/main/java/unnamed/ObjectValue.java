package unnamed;

/** Nested record field (StructField) under the name of the AAP session packets. */
public class ObjectValue extends StructField {

    public ObjectValue(StructRecord record) {
        super(record);
    }

    /**
     * The record and the guard pass to StructField as given.
     */
    public ObjectValue(StructRecord record, Guard guard) {
        super(record, guard);
    }
}
