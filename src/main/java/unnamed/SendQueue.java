package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The items waiting to be sent or confirmed, in memory, over their rows in the send queue store.
 * Items are told apart by type and code. The caller holds the manager's lock.
 */
public class SendQueue extends MessageCursorHolder {

    /**
     * Holds the rows behind the queued items; clear() leaves them in place.
     */
    private final ItemStore store;
    private final List<BusItemSend> items = new ArrayList<>();

    public SendQueue(ItemStore store) {
        this.store = store;
    }

    /** The queued item with the same type and code, or null. */
    public BusItemSend find(BusItemSend pattern) {
        int index = indexOf(pattern);
        return index < 0 ? null : items.get(index);
    }

    /**
     * An item with a null code never matches, so find() gives null and refresh() does nothing for
     * it.
     */
    private int indexOf(BusItemSend pattern) {
        if (pattern.getCode() == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            BusItemSend item = items.get(i);
            // Both type and code must agree: the same code under another type is another item.
            if (item.getItemType() == pattern.getItemType() && Objects.equals(item.getCode(), pattern.getCode())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the stored items that match the pattern's non-null fields, copies the first into the
     * pattern's own item and returns how many matched.
     */
    public long load(BusItemSend pattern) {
        // Zero rows leaves the pattern's item untouched and returns 0.
        List rows = store.select(pattern, false);
        if (!rows.isEmpty()) {
            pattern.getItem().copyFrom(((BusItemSend) rows.get(0)).getItem());
        }
        return rows.size();
    }

    /** Stores the item and queues it. */
    public void add(BusItemSend item) {
        // Stores first, then queues, so a queued item always has a row; use enqueue() for items
        // already stored.
        store.insert(item);
        enqueue(item);
    }

    /** Queues the item without storing it. */
    public void enqueue(BusItemSend item) {
        items.add(item);
    }

    /** Stores the item by its code and brings its queued copy in line. */
    public void update(BusItemSend item) {
        store.updateMatching(item, null, false, false);
        refresh(item);
    }

    /** Brings the queued copy of the item, if any, in line with it. */
    public void refresh(BusItemSend item) {
        BusItemSend queued = find(item);
        // Skips the copy when the caller passed the queued object itself.
        if (queued != null && queued != item) {
            queued.copyFrom(item);
        }
    }

    public void clear() {
        // Memory only; the store keeps every row, so a later load() can bring the items back.
        items.clear();
    }

    @Override
    public int size() {
        return items.size();
    }

    /** The status number of the wrapped item. */
    private static Integer statusOf(BusItemSend item) {
        // Types 1 and 2 name their message classes; any other type must wrap a BusPositionHistory,
        // or the cast throws.
        switch (item.getItemType()) {
            case 1:
                return ((BusMessage) item.getItem()).getNumMsgStatus();
            case 2:
                return ((BusAdmMessage) item.getItem()).getNumMsgStatus();
            default:
                return ((BusPositionHistory) item.getItem()).getNumMsgStatus();
        }
    }

    /**
     * A cursor over the queue. remove() drops the item from the queue; an item never sent (status
     * 1) is deleted from the store too, so it is not loaded again. Sent items keep their rows for
     * the status reports that follow.
     */
    @Override
    public MessageCursor iterator() {
        return new ListCursor<BusItemSend>(items, store) {
            @Override
            protected void removed(BusItemSend item) {
                // A null status keeps the row, like any status but 1.
                Integer status = statusOf(item);
                if (status != null && status.intValue() == 1) {
                    store.deleteMatching(item, null, false);
                }
            }
        };
    }
}
