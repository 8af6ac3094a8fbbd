package unnamed;

import java.util.Iterator;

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
}
