package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;

import java.util.List;

/**
 * Sends a batch of position records; each record sent gets status 0.
 */
public interface Sender {

    /**
     * Callers can tell the records that were sent by status 0 once this returns.
     */
    void send(List<BusPositionHistory> positions);
}
