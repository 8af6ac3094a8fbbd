/*
 * Business-level DbPeerObject adding no state; the copy constructor goes through copyFrom, which
 * demands a BusPeerObject source and then relies on the parent to copy.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbPeerObject;

import unnamed.DbRecord;

public class BusPeerObject extends DbPeerObject implements IBusinessObject {
    public BusPeerObject() {
    }

    public BusPeerObject(BusPeerObject peerObject) {
        copyFrom(peerObject);
    }

    @Override
    public void copyFrom(DbRecord obj) {
        BusPeerObject peerObject = (BusPeerObject) obj;
        super.copyFrom(peerObject);
        // No more attributes
    }
}
