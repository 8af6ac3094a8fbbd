package unnamed;

/**
 * A row of a table that TableDao maps through its @Column fields.
 */
public interface DbRecord {

    /**
     * Takes over the field values of other into this record.
     */
    void copyFrom(DbRecord other);
}
