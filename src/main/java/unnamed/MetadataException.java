package unnamed;

/**
 * A record class lacks the annotations that map it to a table.
 */
public class MetadataException extends DataException {

    /**
     * Callers that catch DataException catch this as well.
     */
    public MetadataException(String message) {
        super(message);
    }
}
