package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusCommUnitGroup;
import br.com.dormevex.atmobcomm.businessobjects.BusFormGroup;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aap.AapPduGroupMemberOperPropagation;
import br.com.dormevex.jatprotocols.aap.AapPduGroupMemberOperResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subtypes 56/57 (group member operations): FormRegistry.syncFormGroups / syncCommUnitGroups.
 * A response (56) lists every form group of the unit (EntityId2List); one with a GlobalReqStatus
 * other than 0 changes nothing. A propagation (57) names the unit's comm unit group (EntityId2).
 */
public class GroupMemberHandler implements PduHandler {

    private final CommManager app;

    public GroupMemberHandler(CommManager app) {
        this.app = app;
    }

    @Override
    public int handle(AapPduClass pdu) {
        // Any subtype other than 56 is taken as a propagation (57), and a PDU of another class
        // fails the cast.
        if (pdu.getPduSubtype() == 56) {
            AapPduGroupMemberOperResponse response = (AapPduGroupMemberOperResponse) pdu;
            if (response.GlobalReqStatus.getValue().intValue() != 0) {
                // A rejected response returns 1 and leaves the stored groups as they are.
                return 1;
            }
            List<BusFormGroup> groups = new ArrayList<>();
            for (Object id : response.EntityId2List) {
                BusFormGroup group = new BusFormGroup();
                // Each entry must be a Long; anything else throws ClassCastException.
                group.setFormGroup((Long) id);
                groups.add(group);
            }
            app.getFormRegistry().syncFormGroups(groups);
            return 0;
        }
        BusCommUnitGroup group = new BusCommUnitGroup();
        group.setCommUnitGroup(((AapPduGroupMemberOperPropagation) pdu).EntityId2.getValue());
        // A propagation carries one group, so the sync gets a one-element list.
        app.getFormRegistry().syncCommUnitGroups(Collections.singletonList(group));
        return 0;
    }
}
