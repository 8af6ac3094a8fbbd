/*
 * Business-level DbPositionLast with no extra fields; copyFrom casts to DbPositionLast rather than
 * BusPositionLast, so any DbPositionLast source, business-level or not, is accepted.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbPositionLast;

import unnamed.DbRecord;

public class BusPositionLast extends DbPositionLast implements IBusinessObject {
    public BusPositionLast() {
    }

    public BusPositionLast(BusPositionLast commUnitLastPos) {
        copyFrom(commUnitLastPos);
    }

    @Override
    public void copyFrom(DbRecord obj) {
        DbPositionLast commUnitLastPos = (DbPositionLast) obj;
        super.copyFrom(commUnitLastPos);
        // No more attributes
    }
}
