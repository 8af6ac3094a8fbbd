package unnamed;

/**
 * The most rows a TableDao query returns, from the first row on.
 */
public class RowLimit {

    private final int count;

    public RowLimit(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * A limit is always a plain row count from the first row, never a percent.
     */
    public int getOffset() {
        return 0;
    }

    public boolean isPercent() {
        return false;
    }
}
