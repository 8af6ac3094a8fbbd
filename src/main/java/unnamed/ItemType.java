package unnamed;

/**
 * The kinds of send queue item (BusItemSend.getItemType()).
 */
public final class ItemType {

    /**
     * Distinct values; a queue item's getItemType() returns one of these.
     */
    public static final int MESSAGE = 1;
    public static final int ADM_MESSAGE = 2;
    public static final int POSITION_HISTORY = 3;

    private ItemType() {
    }
}
