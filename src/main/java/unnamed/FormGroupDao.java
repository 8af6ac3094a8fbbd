package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusFormGroup;

/**
 * The form groups (FormGroup_FRG), kept in memory.
 */
public class FormGroupDao extends CachedTable {

    public FormGroupDao(DbSession session) {
        // An ItemStore over BusFormGroup rows backs the in-memory table.
        super(new ItemStore(BusFormGroup.class, session));
    }
}
