/*
 * Turns a received CMU message PDU into a BusMessage and passes it to the comm manager's message
 * queue. It returns 0 when the queue accepts the message and 1 when it refuses it. A field guarded
 * by a Flags1 bit is copied only when that bit is set, so an absent subject, reply GMN, form,
 * address or session id stays at BusMessage's default.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aap.AapPduCmuMessage;

/**
 * Subtype 1 (CmuMessage): the message is stored as received (a SessionId makes it an out-of-band
 * download) through MessageHandler.sendMessage.
 */
public class CmuMessageHandler implements PduHandler {

    private final CommManager app;

    public CmuMessageHandler(CommManager app) {
        this.app = app;
    }

    @Override
    public int handle(AapPduClass pdu) {
        // Throws ClassCastException for any PDU that is not an AapPduCmuMessage.
        AapPduCmuMessage cmu = (AapPduCmuMessage) pdu;
        BusMessage msg = new BusMessage();
        msg.setGmn(cmu.Gmn.getValue());
        msg.setSubtype(cmu.MessageType.getValue());
        msg.setNumMsgPriority(Integer.valueOf(cmu.Flags1.Priority.get()));
        msg.setReturnReadReceipt(Boolean.valueOf(cmu.Flags1.Acknowledge.isSet()));
        msg.setCreatedTime(cmu.DateTimeTrans.getValue());
        if (cmu.Flags1.HasSubject.isSet()) {
            msg.setSubject(cmu.Subject.getText());
        }
        msg.setBody((byte[]) cmu.Payload.getValue());
        if (cmu.Flags1.HasReplyGmn.isSet()) {
            msg.setReplyGmn(cmu.ReplyGmn.getValue());
        }
        if (cmu.Flags1.HasForm.isSet()) {
            // The form number, group, version and type are all set together, under the single
            // HasForm bit.
            msg.setNumForm(cmu.FormNumber.getValue().longValue());
            msg.setNumFormGroup(cmu.FormGroup.getValue().longValue());
            msg.setNumFormVersion(cmu.FormVersion.getValue().longValue());
            msg.setNumFormType(cmu.FormType.getValue().intValue());
        }
        if (cmu.Flags1.HasSourceAddress.isSet()) {
            msg.setSourceAddr(String.valueOf(cmu.SourceAddress.getNumericAddr()));
        }
        if (cmu.Flags1.HasDestAddress.isSet()) {
            msg.setDestAddr(String.valueOf(cmu.DestAddress.getNumericAddr()));
        }
        // Every message that arrives through this handler is recorded on channel 0.
        msg.setTransmittedChannel(Integer.valueOf(0));
        // The out-of-band flag is always set, to true or false, but the session id is filled in
        // only when HasSessionId is set.
        msg.setIsOutOfBandMessage(Boolean.valueOf(cmu.Flags1.HasSessionId.isSet()));
        if (cmu.Flags1.HasSessionId.isSet()) {
            msg.setOutOfBandDownloadSessionId(cmu.SessionId.getValue().longValue());
        }
        // False when a message with this GMN is already stored (a repeated delivery).
        return app.messageQueue.sendMessage(msg) ? 0 : 1;
    }
}
