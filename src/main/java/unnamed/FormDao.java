package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusForm;

/**
 * The forms (Form_FRM), kept in memory.
 */
public class FormDao extends CachedTable {

    public FormDao(DbSession session) {
        // An ItemStore over BusForm rows backs the in-memory table.
        super(new ItemStore(BusForm.class, session));
    }
}
