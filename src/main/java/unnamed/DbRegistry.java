package unnamed;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the form registry: the form table and the lock around it.
 */
public class DbRegistry {

    public final FormDao store;
    /**
     * Shared lock for store. Nothing in this class takes it, so callers lock around store
     * themselves.
     */
    public final ReentrantLock storeLock = new ReentrantLock();
    private final CommManager application;

    public DbRegistry(FormDao store, CommManager application) {
        this.store = store;
        this.application = application;
    }

    public CommManager getApplication() {
        return application;
    }
}
