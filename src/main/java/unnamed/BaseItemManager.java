package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.atmobcomm.businessobjects.BusMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the message handler: the send queue over the item store, under one lock. At start, and
 * on reloadAll(), the queue holds the stored items still to send or to confirm.
 */
public class BaseItemManager {

    /**
     * Reentrant, so reloadAll can call reloadMessages while already holding it.
     */
    public final Lock lock = new ReentrantLock();
    public final SendQueue sendQueue;
    private final ItemStore itemStore;
    private final CommManager commManager;

    public BaseItemManager(ItemStore itemStore, CommManager commManager) {
        this.itemStore = itemStore;
        this.commManager = commManager;
        // The queue reads the same store the manager holds.
        this.sendQueue = new SendQueue(itemStore);
        // Fills the queue in the constructor, so the handler starts with the stored backlog.
        reloadAll();
    }

    public ItemStore getItemStore() {
        return itemStore;
    }

    public CommManager getCommManager() {
        return commManager;
    }

    /**
     * Hold it while walking a cursor, so the queue does not change under it.
     */
    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public int size() {
        return sendQueue.size();
    }

    public MessageCursorHolder.MessageCursor iterator() {
        return sendQueue.iterator();
    }

    public MessageCursorHolder.MessageCursor openCursor() {
        return iterator();
    }

    /** Empties the queue and reads it again from the store. */
    public void reloadAll() {
        lock.lock();
        try {
            // Clears the queue first, so items no longer pending drop out.
            sendQueue.clear();
            reloadMessages();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Queues the stored items not queued yet that wait to be sent or confirmed: forward messages
     * in status 1 or 8, received messages in status 7 (out-of-band) and adm messages in status 1
     * or 8.
     */
    public void reloadMessages() {
        lock.lock();
        try {
            List<BusItemSend> pending = new ArrayList<>();
            // Queues the forward messages in status 1, then 8, then received in 7, then adm in 1
            // and 8.
            pending.addAll(select(message(true, 1)));
            pending.addAll(select(message(true, 8)));
            pending.addAll(select(message(false, 7)));
            pending.addAll(select(admMessage(1)));
            pending.addAll(select(admMessage(8)));
            for (BusItemSend item : pending) {
                // Skips items already queued, so calling this again queues nothing twice.
                if (sendQueue.find(item) == null) {
                    sendQueue.enqueue(item);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    private List<BusItemSend> select(BusItemSend pattern) {
        return itemStore.select(pattern, false);
    }

    private static BusItemSend message(boolean isForward, int status) {
        // A pattern message: only the fields set here are matched.
        BusMessage message = new BusMessage();
        message.setIsForward(isForward);
        message.setNumMsgStatus(status);
        return new BusItemSend(message);
    }

    private static BusItemSend admMessage(int status) {
        BusAdmMessage message = new BusAdmMessage();
        message.setNumMsgStatus(status);
        return new BusItemSend(message);
    }
}
