/*
 * Answers a position request with the unit's last known position: a BusPositionLast is filled
 * through CommManager, mapped into a UcLocation PDU with the mobile address as source, and queued
 * as an administrative message at priority 1. Nothing in the incoming PDU is read.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionLast;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aap.AapPduUcLocation;

/**
 * Subtype 37 (UpdatePositionRequest): answers with a UcLocation (adm 33) of the latest position.
 */
public class PositionHandler implements PduHandler {

    private final CommManager app;

    public PositionHandler(CommManager app) {
        this.app = app;
    }

    @Override
    public int handle(AapPduClass pdu) {
        BusPositionLast last = new BusPositionLast();
        app.getLastPosition(last);
        AapPduUcLocation location = new AapPduUcLocation();
        location.SourceAddress.setNumericAddr(app.getMobileAddress());
        location.Flags1.sourceAddressFlag.set(true);
        location.Position.setValue(PositionMapper.lastToFieldPosition(last));
        BusAdmMessage adm = AdmMessageMapper.buildUcLocationMessage(location);
        adm.setNumMsgPriority(Integer.valueOf(1));
        app.messageQueue.saveAdmMessage(adm);
        // Returns 0 as soon as the answer is queued, before it is sent.
        return 0;
    }
}
