package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;

/**
 * The message store under the name the websocket side uses.
 */
public class DbTaskProvider {

    /**
     * Hands out the DaoFactory message store; this class holds no store of its own.
     */
    public static ItemStore<BusMessage> getDbTaskMessage() {
        return DaoFactory.messages();
    }
}
