package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The position history waiting to be sent, in memory, over its rows in PositionHistory_PHS: the
 * same design as the message SendQueue, with BusPositionHistory items told apart by code. At start
 * it holds the stored rows not sent yet (status other than 2).
 */
public class HistoryWriter extends MessageCursorHolder {

    private final CommManager app;
    private final ReentrantLock lock = new ReentrantLock();
    private final List<BusPositionHistory> items = new ArrayList<>();
    private final ItemStore<BusPositionHistory> store;

    public HistoryWriter(CommManager app) {
        this.app = app;
        this.store = DaoFactory.histories();
        // The lock is held while the stored rows load, so no add or update sees a half-filled
        // queue.
        lock();
        try {
            for (BusPositionHistory row : store.select(new BusPositionHistory(), false)) {
                Integer status = row.getNumMsgStatus();
                // A row with no status counts as not sent yet.
                if (status == null || status.intValue() != 2) {
                    items.add(row);
                }
            }
        } finally {
            unlock();
        }
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    /**
     * open() and close() are lock() and unlock(); the lock is reentrant, but each open needs a
     * close on the same thread.
     */
    public void open() {
        lock();
    }

    public void close() {
        unlock();
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Stores a new record (the database gives its code) and queues it. */
    public void add(BusPositionHistory history) {
        lock();
        try {
            // Stored before it is queued, so the queued item carries its database code; if the
            // insert throws, the queue is unchanged.
            store.insert(history);
            items.add(history);
        } finally {
            unlock();
        }
    }

    /** Stores the record by its code and brings its queued copy in line. */
    public void update(BusPositionHistory history) {
        lock();
        try {
            store.updateMatching(history, null, false, false);
            for (BusPositionHistory item : items) {
                // Skips the record itself and any item with no code; every other item with the
                // same code gets the new values.
                if (item != history && item.getCode() != null && item.getCode().equals(history.getCode())) {
                    item.copyFrom(history);
                }
            }
        } finally {
            unlock();
        }
    }

    public MessageCursor openCursor() {
        return iterator();
    }

    /**
     * A cursor over the queue; the caller holds the lock. remove() drops the record from the queue
     * only (its row stays for the reports), updateCurrent() stores it.
     */
    @Override
    public MessageCursor iterator() {
        return new ListCursor<>(items, store);
    }
}
