package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aap.AapPduMessageStatusReport;

/**
 * Subtype 103 (MessageStatusReport): the delivery status of a sent message, through
 * MessageHandler.getStatusReportItem.
 */
public class StatusReportHandler implements PduHandler {

    private final CommManager app;

    public StatusReportHandler(CommManager app) {
        this.app = app;
    }

    @Override
    public int handle(AapPduClass pdu) {
        AapPduMessageStatusReport report = (AapPduMessageStatusReport) pdu;
        // The status is 16 bits on the wire: the error codes (-5514, ...) come as two's complement.
        long status = (short) report.Status.getValue().intValue();
        // A raw 60022 (0xEA76) therefore arrives here as -5514. The sent item is looked up by
        // message id and referred GMN.
        BusItemSend item = app.messageQueue.getStatusReportItem(report.MessageId.getValue().longValue(),
                report.ReferredGmn.getValue().longValue(), status);
        // Returns 0 when a sent item matched the report and 1 when none did.
        return item != null ? 0 : 1;
    }
}
