/*
 * Holds one database session and one lazily built instance of each store in static fields. Every
 * method that touches this cache is synchronized on the class, so concurrent callers get the same
 * instance, while the unsynchronized aliases only delegate to synchronized getters. The getters
 * build a store with the session from getConnection, which throws until init has run. Calling init
 * clears every cached store, so stores made on an earlier session are never handed out again.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;

/**
 * The stores of the comm core, all on the database given to init(). Each store is made on first
 * use and kept until the next init().
 */
public final class DaoFactory {

    /**
     * Null until init; init(null) brings back the unset state, after which getConnection and every
     * store getter throw.
     */
    private static DbSession session;
    private static ParamManager parameters;
    private static ItemStore<BusMessage> messages;
    private static ItemStore<BusPositionHistory> histories;
    private static ItemStore<BusItemSend> sendQueueStore;
    private static PositionDao positionDao;
    private static PeerObjectTable peerObjects;
    private static FormDao forms;
    private static FormGroupDao formGroups;
    private static CommUnitGroupDao commUnitGroups;

    /** Binds the stores to the database; call before the comm core is built. */
    public static synchronized void init(DbSession dbSession) {
        session = dbSession;
        // Each cleared field makes its getter build a fresh store on the new session; a field left
        // set would keep pointing at the previous database.
        parameters = null;
        messages = null;
        histories = null;
        sendQueueStore = null;
        positionDao = null;
        peerObjects = null;
        forms = null;
        formGroups = null;
        commUnitGroups = null;
    }

    /** The database given to init(), or null. */
    public static synchronized DbSession getSession() {
        return session;
    }

    /** The database given to init(); IllegalStateException before. */
    public static synchronized DbSession getConnection() {
        if (session == null) {
            throw new IllegalStateException("DaoFactory.init was not called!");
        }
        return session;
    }

    /**
     * Needs no lock of its own, because getConnection is synchronized.
     */
    public static DbSession connection() {
        return getConnection();
    }

    public static synchronized ParamManager parameters() {
        // Called only for its check: ParamManager is built without the session, so without this
        // line it could be created and cached before init.
        getConnection();
        if (parameters == null) {
            parameters = new ParamManager();
        }
        return parameters;
    }

    public static synchronized ItemStore<BusMessage> getMessageStore() {
        // The check and the build happen under the class lock, so two threads that arrive together
        // share one store.
        if (messages == null) {
            messages = new ItemStore<>(BusMessage.class, getConnection());
        }
        return messages;
    }

    public static ItemStore<BusMessage> messages() {
        return getMessageStore();
    }

    public static synchronized ItemStore<BusPositionHistory> histories() {
        if (histories == null) {
            histories = new ItemStore<>(BusPositionHistory.class, getConnection());
        }
        return histories;
    }

    /** Messages, adm messages and position histories, each wrapped in a BusItemSend. */
    public static synchronized ItemStore<BusItemSend> getSendQueueStore() {
        if (sendQueueStore == null) {
            sendQueueStore = new ItemStore<>(BusItemSend.class, getConnection());
        }
        return sendQueueStore;
    }

    public static synchronized PositionDao getPositionDao() {
        if (positionDao == null) {
            positionDao = new PositionDao(getConnection());
        }
        return positionDao;
    }

    public static synchronized PeerObjectTable getPeerObjectTable() {
        if (peerObjects == null) {
            peerObjects = new PeerObjectTable(getConnection());
        }
        return peerObjects;
    }

    public static synchronized FormDao getFormDao() {
        if (forms == null) {
            forms = new FormDao(getConnection());
        }
        return forms;
    }

    public static synchronized FormGroupDao getFormGroupDao() {
        if (formGroups == null) {
            formGroups = new FormGroupDao(getConnection());
        }
        return formGroups;
    }

    public static synchronized CommUnitGroupDao getCommUnitGroupDao() {
        if (commUnitGroups == null) {
            commUnitGroups = new CommUnitGroupDao(getConnection());
        }
        return commUnitGroups;
    }
}
