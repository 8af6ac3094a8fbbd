package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A queue the comm core walks with a cursor.
 */
public abstract class MessageCursorHolder {

    /** Walks the queue; remove() drops the current item, updateCurrent() stores it. */
    public interface MessageCursor extends Iterator {
        void updateCurrent();
    }

    public abstract MessageCursor iterator();

    public abstract int size();

    /**
     * A cursor over a list of stored rows: remove() drops the current item from the list (and hands
     * it to removed()), updateCurrent() stores it.
     */
    protected static class ListCursor<T extends DbRecord> implements MessageCursor {
        private final List<T> items;
        private final ItemStore store;
        private int next = 0;
        private int current = -1;

        protected ListCursor(List<T> items, ItemStore store) {
            this.items = items;
            this.store = store;
        }

        @Override
        public boolean hasNext() {
            // The size is read again on each call, so removals during the walk are seen.
            return next < items.size();
        }

        @Override
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // current marks the item that remove() and updateCurrent() act on.
            current = next++;
            return items.get(current);
        }

        @Override
        public void remove() {
            // Only one remove per next(), as Iterator requires.
            if (current < 0) {
                throw new IllegalStateException();
            }
            T item = items.remove(current);
            // The following item slid into the removed slot, so the walk resumes there without
            // skipping it.
            next = current;
            // Cleared so a second remove() or updateCurrent() before next() throws.
            current = -1;
            // Called after the list change, with the item already out of the list.
            removed(item);
        }

        /** What else removing the item does; nothing here. */
        protected void removed(T item) {
        }

        @Override
        public void updateCurrent() {
            if (current < 0) {
                throw new IllegalStateException();
            }
            // Writes the current item back through the store.
            store.updateMatching(items.get(current), null, false, false);
        }
    }
}
