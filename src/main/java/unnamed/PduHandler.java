package unnamed;

import br.com.dormevex.jatprotocols.aap.AapPduClass;

/**
 * Handles the server PDUs of the subtypes CommManager maps to it; returns 0 when handled.
 */
public interface PduHandler {

    /**
     * Nonzero means not handled; PeerObjectPduHandler returns 1 when no queued request matches.
     */
    int handle(AapPduClass pdu);
}
