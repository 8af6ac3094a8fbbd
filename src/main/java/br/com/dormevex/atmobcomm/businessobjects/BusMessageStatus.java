/*
 * Business-level DbMessageStatus adding nothing; copyFrom hands the source record to the parent
 * without a cast, so the parent's copy decides which record types are accepted.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbMessageStatus;

import unnamed.DbRecord;

public class BusMessageStatus extends DbMessageStatus implements IBusinessObject {
    public BusMessageStatus() {
    }

    public BusMessageStatus(BusMessageStatus msgStatus) {
        this.copyFrom(msgStatus);
    }

    @Override
    public void copyFrom(DbRecord obj) {
        super.copyFrom(obj);
        // No more attributes
    }

}
