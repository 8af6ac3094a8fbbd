package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessageParam;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectCheckUpdatesRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectGetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectSetResponse;

import java.util.Base64;
import java.util.List;

/**
 * Queues the peer-object PDUs as administrative messages and turns them back into PDUs. The
 * message keeps the PDU whole: its subtype (param 8000) and its encoded bytes in Base64 (param
 * 8001), so any PDU comes back as it was built. The message types are the ones
 * AdmMessageMapper.toPdu hands to the parse methods here.
 */
public abstract class PduDecoders {

    /**
     * Param ids of the two message params; parseMessage finds them in any order.
     */
    private static final int PARAM_SUBTYPE = 8000;
    private static final int PARAM_BYTES = 8001;

    public static BusAdmMessage buildCheckUpdatesRequestMessage(AapPduPeerObjectCheckUpdatesRequest req) {
        // Message type 93, read back by parseGetQueueStateRequest.
        return buildMessage(req, 93);
    }

    public static BusAdmMessage buildPeerObjectGetRequestMessage(AapPduPeerObjectGetRequest req) {
        // Message type 83, read back by parseGetUcPropertyAddrsRequest.
        return buildMessage(req, 83);
    }

    /**
     * Message type 84, read back by parseSetUcPropertyAddrsRequest.
     */
    public static BusAdmMessage buildPeerObjectSetResponseMessage(AapPduPeerObjectSetResponse resp) {
        return buildMessage(resp, 84);
    }

    /** Type 93: a check-updates request; its request id is the queued message's id. */
    public static AapPduClass parseGetQueueStateRequest(BusAdmMessage msg) {
        // ClassCastException if the stored subtype is not a check-updates request.
        AapPduPeerObjectCheckUpdatesRequest pdu = (AapPduPeerObjectCheckUpdatesRequest) parseMessage(msg);
        pdu.RequestId.setValue(msg.getMessageId());
        return pdu;
    }

    /** Type 83: a peer object get request; its request id is the queued message's id. */
    public static AapPduClass parseGetUcPropertyAddrsRequest(BusAdmMessage msg) {
        // Overwrites the request id of the stored bytes with the message id, so the get response
        // (84) can be matched to this message in PeerObjectPduHandler.
        AapPduPeerObjectGetRequest pdu = (AapPduPeerObjectGetRequest) parseMessage(msg);
        pdu.RequestId.setValue(msg.getMessageId());
        return pdu;
    }

    /** Type 84: the answer to a peer object set request. */
    public static AapPduClass parseSetUcPropertyAddrsRequest(BusAdmMessage msg) {
        return parseMessage(msg);
    }

    /** Type 94: a queued PDU taken as it was stored. */
    public static AapPduClass parseRegistrationRequest(BusAdmMessage msg) {
        return parseMessage(msg);
    }

    private static BusAdmMessage buildMessage(AapPduClass pdu, int type) {
        final BusAdmMessage adm = new BusAdmMessage();
        final List<BusAdmMessageParam> msgParamList = adm.getListAdmMsgParams();
        adm.setNumMsgType(type);

        BusAdmMessageParam param = new BusAdmMessageParam();
        param.setParamId(PARAM_SUBTYPE);
        // Subtype as decimal text, read back with Integer.parseInt.
        param.setParamValue(Integer.toString(pdu.getPduSubtype()));
        msgParamList.add(param);

        param = new BusAdmMessageParam();
        param.setParamId(PARAM_BYTES);
        // Standard Base64 with padding, which Base64.getDecoder reads back.
        param.setParamValue(Base64.getEncoder().encodeToString(pdu.format()));
        msgParamList.add(param);
        return adm;
    }

    private static AapPduClass parseMessage(BusAdmMessage msg) {
        // With the params missing, -1 and an empty body are what createNew and parse get.
        int subtype = -1;
        byte[] bytes = new byte[0];
        // If a param id repeats, the last one wins; bad text throws NumberFormatException or
        // IllegalArgumentException.
        for (BusAdmMessageParam param : msg.getListAdmMsgParams()) {
            if (param.getParamId() == PARAM_SUBTYPE)
                subtype = Integer.parseInt(param.getParamValue());
            else if (param.getParamId() == PARAM_BYTES)
                bytes = Base64.getDecoder().decode(param.getParamValue());
        }
        final AapPduClass pdu = AapPduClass.createNew(subtype);
        pdu.parse(bytes);
        return pdu;
    }
}
