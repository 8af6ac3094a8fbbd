package unnamed;

import br.com.dormevex.jatprotocols.aap.AapPduClass;

/**
 * Subtypes 42 (form versions: asks for new or changed forms, removes dropped ones), 40 and 47
 * (form operations: saveForm/removeForm).
 */
public class RouteHandler implements PduHandler {

    private final CommManager app;

    public RouteHandler(CommManager app) {
        this.app = app;
    }

    @Override
    public int handle(AapPduClass pdu) {
        throw new UnsupportedOperationException("TODO(link)");
    }
}
