package unnamed;

import br.com.dormevex.jatprotocols.aap.AapPduClass;

/**
 * Subtypes 56/57 (group member operations): FormRegistry.syncFormGroups / syncCommUnitGroups.
 */
public class ClockHandler implements PduHandler {

    private final CommManager app;

    public ClockHandler(CommManager app) {
        this.app = app;
    }

    @Override
    public int handle(AapPduClass pdu) {
        throw new UnsupportedOperationException("TODO(link)");
    }
}
