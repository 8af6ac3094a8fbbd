/*
 * Business-level DbMessageType with no fields of its own; the copy constructor and copyFrom both
 * forward to the parent copy without a cast.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbMessageType;

import unnamed.DbRecord;

public class BusMessageType extends DbMessageType implements IBusinessObject {
    public BusMessageType() {
    }

    public BusMessageType(BusMessageType msgType) {
        this.copyFrom(msgType);
    }

    @Override
    public void copyFrom(DbRecord obj) {
        super.copyFrom(obj);
        // No more attributes
    }

}
