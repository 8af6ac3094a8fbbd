/*
 * Business-level form of the DbCommUnitGroup record with no extra fields; copyFrom casts the
 * source to BusCommUnitGroup, so any other record type throws ClassCastException before the parent
 * copy runs.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbCommUnitGroup;

import unnamed.DbRecord;

public class BusCommUnitGroup extends DbCommUnitGroup implements IBusinessObject {
    public BusCommUnitGroup() {
    }

    public BusCommUnitGroup(BusCommUnitGroup commUnitGroup) {
        copyFrom(commUnitGroup);
    }

    @Override
    public void copyFrom(DbRecord obj) {
        BusCommUnitGroup commUnitGroup = (BusCommUnitGroup) obj;

        // Parent
        super.copyFrom(commUnitGroup);
    }
}
