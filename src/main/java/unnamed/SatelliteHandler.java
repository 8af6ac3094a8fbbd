package unnamed;

import br.com.dormevex.jatprotocols.aap.AapPduClass;

/**
 * Subtypes 81 (peer object set: upsert and answer with sendPeerObjectSetResponse), 84/94 (upsert /
 * sendPeerObjectGetRequest), 83/93 (registered; role not visible in the code).
 */
public class SatelliteHandler implements PduHandler {

    private final CommManager app;

    public SatelliteHandler(CommManager app) {
        this.app = app;
    }

    @Override
    public int handle(AapPduClass pdu) {
        throw new UnsupportedOperationException("TODO(link)");
    }
}
