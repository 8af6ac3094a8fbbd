package unnamed;

import br.com.dormevex.jatprotocols.aap.AapPduClass;

/**
 * Subtype 1 (CmuMessage): the message is stored as received (a SessionId makes it an out-of-band
 * download) through MessageHandler.sendMessage.
 */
public class StatusHandler implements PduHandler {

    private final CommManager app;

    public StatusHandler(CommManager app) {
        this.app = app;
    }

    @Override
    public int handle(AapPduClass pdu) {
        throw new UnsupportedOperationException("TODO(link)");
    }
}
