/*
 * Dispatches server peer-object PDUs by subtype to the peer object manager and the message queue.
 * A set request is stored and acknowledged. A get response is first matched to the unit's queued
 * get request, whose stored PDU supplies the object's identification. A check-updates response
 * queues one get request per listed identification, while subtype 93 scans the stored objects for
 * their newest version and asks for updates since then. Any other subtype is handled as a get
 * request and queued again; every path returns 0 except an unmatched get response, which returns
 * 1.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPeerObject;
import br.com.dormevex.jatprotocols.aap.AapFieldPeerObjectIdentification;
import br.com.dormevex.jatprotocols.aap.AapFieldPeerObjectValue;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectCheckUpdatesResponse;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectGetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectGetResponse;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectSetRequest;

import java.util.Date;

/**
 * Subtypes 81 (peer object set: upsert and answer with sendPeerObjectSetResponse), 84/94 (upsert /
 * sendPeerObjectGetRequest), 83/93 from the server (the unit asks for the object named / checks for
 * updates since the newest version it holds).
 * A get response (84) is matched to the unit's get request by its request id; a GeneralStatus
 * other than 0 means the object is gone, and it is deleted (event 32). A set object takes the time
 * it is set as its version.
 */
public class PeerObjectPduHandler implements PduHandler {

    private final CommManager app;

    public PeerObjectPduHandler(CommManager app) {
        this.app = app;
    }

    @Override
    public int handle(AapPduClass pdu) {
        switch (pdu.getPduSubtype()) {
            case 81:
                AapPduPeerObjectSetRequest set = (AapPduPeerObjectSetRequest) pdu;
                // The version is the moment of setting, Clock.now(), not a value carried by the
                // PDU.
                BusPeerObject object = peerObject(set.Identification, set.Value, Clock.now());
                // The server's request id becomes the stored object's message id.
                object.setMessageId(set.RequestId.getValue());
                app.getPeerObjectManager().upsert(object);
                // The response is built from both the request and the object just upserted.
                app.messageQueue.sendPeerObjectSetResponse(set, object);
                return 0;
            case 84:
                AapPduPeerObjectGetResponse response = (AapPduPeerObjectGetResponse) pdu;
                // Finds the queued get request this response answers by its request id and request
                // GMN; null means no queued message matches.
                BusAdmMessage sent = app.messageQueue.confirmAdmMessage(response.Response.RequestId.getValue().longValue(),
                        response.Response.RequestGmn.getValue().longValue(), 2L);
                if (sent == null) {
                    // No matching request: 1 tells the caller the PDU was not handled, and nothing
                    // is stored.
                    return 1;
                }
                // Number, type and context come from the unit's own request as it was queued, not
                // from the response.
                AapPduPeerObjectGetRequest asked = (AapPduPeerObjectGetRequest) AdmMessageMapper.toPdu(sent);
                // Unlike a set, the version here is the one the response carries.
                BusPeerObject got = peerObject(asked.Identification, response.Value, response.Version.getValue());
                // A nonzero GeneralStatus deletes the object; the object built above serves only
                // to identify it.
                if (response.Status.GeneralStatus.getValue().intValue() != 0) {
                    app.getPeerObjectManager().deletePeerObject(got);
                    return 0;
                }
                // The message id is that of the queued request, not anything in the response.
                got.setMessageId(sent.getMessageId());
                app.getPeerObjectManager().upsert(got);
                return 0;
            case 94:
                // The list is iterated as raw Objects, hence the cast; an empty list queues
                // nothing.
                for (Object identification : ((AapPduPeerObjectCheckUpdatesResponse) pdu).IdentificationList) {
                    app.messageQueue.sendPeerObjectGetRequest(((AapFieldPeerObjectIdentification) identification).Number.getValue());
                }
                return 0;
            case 93:
                // Starts from the initial time, so with no stored objects, or none with a later
                // version, the request covers everything since then.
                Date newest = Clock.initialTime();
                for (Object stored : app.getPeerObjectManager().getAllPeerObjects()) {
                    Date version = ((BusPeerObject) stored).getVersion();
                    // Null versions are skipped; only a strictly later version replaces the
                    // current newest.
                    if ((version != null) && version.after(newest)) {
                        newest = version;
                    }
                }
                app.messageQueue.sendCheckUpdatesRequest(newest);
                return 0;
            default:
                // Only the object number is passed on; type and context of the identification are
                // not used.
                app.messageQueue.sendPeerObjectGetRequest(((AapPduPeerObjectGetRequest) pdu).Identification.Number.getValue());
                return 0;
        }
    }

    /**
     * Copies the PDU's identification and body into a new BusPeerObject; type and context are
     * narrowed to Integer through intValue.
     */
    private static BusPeerObject peerObject(AapFieldPeerObjectIdentification identification, AapFieldPeerObjectValue value, Date version) {
        BusPeerObject object = new BusPeerObject();
        object.setNumber(identification.Number.getValue());
        object.setType(Integer.valueOf(identification.Type.getValue().intValue()));
        object.setContext(Integer.valueOf(identification.Context.getValue().intValue()));
        object.setBody((byte[]) value.Body.getValue());
        object.setVersion(version);
        return object;
    }
}
