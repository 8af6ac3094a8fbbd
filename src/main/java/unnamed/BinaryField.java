package unnamed;

/**
 * One encodable part of a record: a value, a flags holder, a list or a nested record. Its order
 * (from FieldOrder when it is built) is its place on the wire among its siblings.
 */
public abstract class BinaryField {

    /**
     * Writes the field, or nothing when a guard leaves it out.
     */
    public abstract void format(DataStream stream);

    public abstract void parse(DataStream stream);

    /**
     * Siblings are encoded in ascending order.
     */
    public abstract int getOrder();

    /** Puts the field back to its initial state; nothing to do unless a subclass holds a value. */
    public void reset() {
    }
}
