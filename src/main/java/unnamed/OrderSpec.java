package unnamed;

/**
 * One ORDER BY column for TableDao: the first non-null field of the template, ascending or not.
 */
public class OrderSpec {

    private final DbRecord template;
    private final boolean ascending;

    /**
     * Only the template's first non-null field names the column; false for ascending sorts it
     * descending.
     */
    public OrderSpec(DbRecord template, boolean ascending) {
        this.template = template;
        this.ascending = ascending;
    }

    public DbRecord getTemplate() {
        return template;
    }

    public boolean isAscending() {
        return ascending;
    }
}
