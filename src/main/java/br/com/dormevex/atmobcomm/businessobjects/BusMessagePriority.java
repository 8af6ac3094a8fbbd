/*
 * Business-level DbMessagePriority with no extra fields; copyFrom passes the source straight to
 * the parent without casting it first, leaving any type check to the parent.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbMessagePriority;

import unnamed.DbRecord;

public class BusMessagePriority extends DbMessagePriority implements IBusinessObject {
    public BusMessagePriority() {
    }

    public BusMessagePriority(BusMessagePriority msgPriority) {
        this.copyFrom(msgPriority);
    }

    @Override
    public void copyFrom(DbRecord obj) {
        super.copyFrom(obj);
        // No more attributes
    }
}
