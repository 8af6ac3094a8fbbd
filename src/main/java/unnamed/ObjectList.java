package unnamed;

/**
 * List of records that encodes itself (overriding format and parse), as the AAP position samples
 * do; ensureFieldsLoaded hands the subclass its guard.
 */
public abstract class ObjectList<T> extends PropertyValueList<T> {

    public ObjectList(Guard guard, Converter converter) {
        // The guard and converter pass to PropertyValueList; the other arguments are fixed.
        super(-1, Object.class, converter, guard, null);
    }

    public Guard ensureFieldsLoaded() {
        return getGuard();
    }
}
