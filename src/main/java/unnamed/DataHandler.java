package unnamed;

import br.com.dormevex.jatprotocols.aap.AapPduClass;

/**
 * Subtypes 9/5 (property set/get requests): sets or reads the parameters and answers with
 * MessageHandler.sendParameterResponse (8/6); 10/6 (responses) confirm the adm message sent.
 */
public class DataHandler implements PduHandler {

    private final CommManager app;

    public DataHandler(CommManager app) {
        this.app = app;
    }

    @Override
    public int handle(AapPduClass pdu) {
        throw new UnsupportedOperationException("TODO(link)");
    }
}
