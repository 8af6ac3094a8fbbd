package unnamed;

import br.com.dormevex.jatprotocols.aap.AapFieldRecPropertyValue;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aap.AapPduNPropertySetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduNPropertySetResponse;
import br.com.dormevex.jatprotocols.aap.AapPduPropertyGetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPropertyGetResponse;

/**
 * Subtypes 9/5 (property set/get requests): sets or reads the parameters (type 1) and answers with
 * MessageHandler.sendParameterResponse (8 = PDU 10, 6); a set value fires the parameter listeners
 * and goes to the local apps as event 12. 10/6 (responses to the unit's own 9/5) confirm the adm
 * message sent, found by its request id.
 */
public class DataHandler implements PduHandler {

    private final CommManager app;

    public DataHandler(CommManager app) {
        this.app = app;
    }

    @Override
    public int handle(AapPduClass pdu) {
        switch (pdu.getPduSubtype()) {
            case 9:
                AapPduNPropertySetRequest set = (AapPduNPropertySetRequest) pdu;
                // Ids keep the request's order, so the response lists them in that order.
                int[] setIds = new int[set.PropValueList.size()];
                for (int i = 0; i < setIds.length; i++) {
                    AapFieldRecPropertyValue record = (AapFieldRecPropertyValue) set.PropValueList.get(i);
                    setIds[i] = record.PropertyId.getValue().intValue();
                    // Records are set and announced one by one: if a later record throws, the
                    // earlier ones stay set and no response is sent.
                    app.setParameter(setIds[i], 1, record.PropertyValue.getText());
                    app.sendStatusText(12, Long.valueOf(setIds[i]), null, record.PropertyValue.getText());
                }
                // 8 answers a set request and 6 a get; the values themselves are filled in by
                // sendParameterResponse.
                app.messageQueue.sendParameterResponse(setIds, null, set.RequestId.getValue().longValue(), 8);
                return 0;
            case 5:
                AapPduPropertyGetRequest get = (AapPduPropertyGetRequest) pdu;
                int[] getIds = new int[get.PropRecordList.size()];
                for (int i = 0; i < getIds.length; i++) {
                    // A get only collects the ids; nothing is changed.
                    getIds[i] = get.PropRecordList.get(i).PropertyId.getValue().intValue();
                }
                app.messageQueue.sendParameterResponse(getIds, null, get.RequestId.getValue().longValue(), 6);
                return 0;
            case 10:
                AapPduNPropertySetResponse setResponse = (AapPduNPropertySetResponse) pdu;
                return confirm(setResponse.RequestId.getValue(), setResponse.RequestGmn.getValue());
            // Every subtype other than 9, 5 and 10 is handled as a get response (6).
            default:
                AapPduPropertyGetResponse getResponse = (AapPduPropertyGetResponse) pdu;
                return confirm(getResponse.RequestId.getValue(), getResponse.RequestGmn.getValue());
        }
    }

    /** The answered request stays sent (2); it takes the answer's GMN when it has none. */
    private int confirm(Long requestId, Long requestGmn) {
        // 0 when an adm message matched the request id, 1 when none did.
        return app.messageQueue.confirmAdmMessage(requestId.longValue(), requestGmn.longValue(), 2L) != null ? 0 : 1;
    }
}
