package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusCommUnitGroup;

/**
 * The comm unit groups (CommUnitGroup_CUG), kept in memory.
 */
public class CommUnitGroupDao extends CachedTable {

    /**
     * Normally built once per DaoFactory.init, on that session.
     */
    public CommUnitGroupDao(DbSession session) {
        super(new ItemStore(BusCommUnitGroup.class, session));
    }
}
