/*
 * Ties ItemStore to BusPeerObject by passing that class and the given DbSession to its
 * constructor.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusPeerObject;

public class BusPeerObjectHandler extends ItemStore {
    public BusPeerObjectHandler(DbSession dbSession) {
        super(BusPeerObject.class, dbSession);
    }
}
