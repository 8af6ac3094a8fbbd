package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.jatprotocols.aap.AapPduCmuReadReceipt;

/**
 * Turns a stored read receipt (a message of subtype -1) into its AAP read receipt PDU: the GMN
 * and id of the message read, the time it was delivered and, when known, the position and the
 * channel.
 */
public abstract class MessageConverter {

    public static AapPduCmuReadReceipt convert(BusMessage msg) {
        final AapPduCmuReadReceipt receipt = new AapPduCmuReadReceipt();
        // An unknown GMN is sent as 0.
        receipt.ReadGmn.setValue(CodecUtils.orDefault(msg.getGmn(), 0L));
        // An unknown delivery time becomes the time of this conversion.
        receipt.ReadDateTime.setValue(CodecUtils.orDefault(msg.getDeliveryTime(), Clock.now()));
        // Giving the guarded fields a value sets their flags (HasMessageId, HasReadPosition).
        if (msg.getMessageId() != null)
            receipt.MessageId.setValue(msg.getMessageId());
        // A position is sent only when its time is known.
        if (msg.getPosTime() != null)
            receipt.ReadPosition.setValue(PositionMapper.toFieldPosition(msg));
        if (msg.getTransmissionChannel() != null) {
            // Unlike the guarded fields above, this one's flag is set explicitly on the next line.
            receipt.TransmissionChannel.setFromByte(msg.getTransmissionChannel().byteValue());
            receipt.Flags1.HasTransmissionChannel.set(true);
        }
        return receipt;
    }
}
