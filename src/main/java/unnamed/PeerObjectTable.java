package unnamed;

/**
 * The peer objects (PeerObject_PO), kept in memory.
 */
public class PeerObjectTable extends CachedTable {

    public PeerObjectTable(DbSession session) {
        // The handler is bound to the session given here.
        super(new BusPeerObjectHandler(session));
    }
}
