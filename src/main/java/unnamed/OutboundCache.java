package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The position batches handed to the terminal, by the terminal id of the packet that carried them.
 */
public class OutboundCache {

    /**
     * Single shared cache for the whole process; there is no other way to build one.
     */
    public static final OutboundCache INSTANCE = new OutboundCache();

    /**
     * Single calls are atomic; iterating getEntries needs synchronized (entries). Entries keep the
     * order they were put in.
     */
    private final Map<Integer, List<BusPositionHistory>> entries = Collections.synchronizedMap(new LinkedHashMap<>());

    public Map<Integer, List<BusPositionHistory>> getEntries() {
        return entries;
    }

    public void put(int extId, List<BusPositionHistory> positions) {
        entries.put(extId, positions);
    }

    /**
     * Null when nothing is held under the id.
     */
    public List<BusPositionHistory> remove(int extId) {
        return entries.remove(extId);
    }
}
