package unnamed;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the peer object manager: its table and the lock around it.
 */
public class BaseObjectManager {

    public final PeerObjectTable dao;
    /**
     * One lock for dao; code touching the table shares it through this public field.
     */
    public final ReentrantLock dbLock = new ReentrantLock();
    private final CommManager commManager;

    public BaseObjectManager(PeerObjectTable dao, CommManager commManager) {
        this.dao = dao;
        this.commManager = commManager;
    }

    public CommManager getCommManager() {
        return commManager;
    }
}
