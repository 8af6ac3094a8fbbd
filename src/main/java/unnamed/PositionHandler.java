package unnamed;

import br.com.dormevex.jatprotocols.aap.AapPduClass;

/**
 * Subtype 37 (UpdatePositionRequest): answers with a UcLocation (adm 33) of the latest position.
 */
public class PositionHandler implements PduHandler {

    private final CommManager app;

    public PositionHandler(CommManager app) {
        this.app = app;
    }

    @Override
    public int handle(AapPduClass pdu) {
        throw new UnsupportedOperationException("TODO(link)");
    }
}
