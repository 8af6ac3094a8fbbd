package unnamed;

import br.com.dormevex.jatprotocols.aap.AapPduClass;

/**
 * Subtype 103 (MessageStatusReport): the delivery status of a sent message, through
 * MessageHandler.getStatusReportItem.
 */
public class ParameterHandler implements PduHandler {

    private final CommManager app;

    public ParameterHandler(CommManager app) {
        this.app = app;
    }

    @Override
    public int handle(AapPduClass pdu) {
        throw new UnsupportedOperationException("TODO(link)");
    }
}
