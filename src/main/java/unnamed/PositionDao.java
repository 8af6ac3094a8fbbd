package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusPositionLast;

/**
 * The last position per source type (PositionLast_PLT).
 */
public class PositionDao extends ItemStore<BusPositionLast> {

    public PositionDao(DbSession session) {
        // Rows are BusPositionLast; this class adds nothing to ItemStore.
        super(BusPositionLast.class, session);
    }
}
