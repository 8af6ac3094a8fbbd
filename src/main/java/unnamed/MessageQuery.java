package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;

/**
 * The messages, with their status and priority numbers.
 */
public class MessageQuery extends ItemStore<BusMessage> {

    public MessageQuery(DbSession session) {
        // Rows are read and written as BusMessage objects.
        super(BusMessage.class, session);
    }
}
