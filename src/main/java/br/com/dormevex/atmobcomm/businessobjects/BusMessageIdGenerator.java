/*
 * Business-level DbMessageIdGenerator holding no state of its own; copyFrom checks that the source
 * is a BusMessageIdGenerator by casting, then lets the parent copy its values.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbMessageIdGenerator;

import unnamed.DbRecord;

public class BusMessageIdGenerator extends DbMessageIdGenerator implements IBusinessObject {
    public BusMessageIdGenerator() {
    }

    public BusMessageIdGenerator(BusMessageIdGenerator messageIdGen) {
        copyFrom(messageIdGen);
    }

    @Override
    public void copyFrom(DbRecord obj) {
        BusMessageIdGenerator messageIdGen = (BusMessageIdGenerator) obj;

        super.copyFrom(messageIdGen);
    }
}
