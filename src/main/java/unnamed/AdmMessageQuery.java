package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;

/**
 * The administrative messages, with their numbers and parameters.
 */
public class AdmMessageQuery extends ItemStore<BusAdmMessage> {

    /**
     * The store of adm messages, read through the given session.
     */
    public AdmMessageQuery(DbSession session) {
        super(BusAdmMessage.class, session);
    }
}
