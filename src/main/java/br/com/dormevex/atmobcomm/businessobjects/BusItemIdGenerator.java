/*
 * Business-level DbItemIdGenerator with no extra state; the copy constructor and copyFrom both go
 * through the parent's copy after casting the source to BusItemIdGenerator.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbItemIdGenerator;

import unnamed.DbRecord;

public class BusItemIdGenerator extends DbItemIdGenerator implements IBusinessObject {
    public BusItemIdGenerator() {
    }

    public BusItemIdGenerator(BusItemIdGenerator itemIdGenerator) {
        copyFrom(itemIdGenerator);
    }

    @Override
    public void copyFrom(DbRecord obj) {
        BusItemIdGenerator itemIdGen = (BusItemIdGenerator) obj;
        super.copyFrom(itemIdGen);
    }
}
