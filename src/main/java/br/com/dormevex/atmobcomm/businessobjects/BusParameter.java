/*
 * Business-level DbParameter with no added attributes; copyFrom narrows the source to
 * BusParameter, throwing ClassCastException for other records, before handing the copy to the
 * parent.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbParameter;

import unnamed.DbRecord;

public class BusParameter extends DbParameter implements IBusinessObject {
    public BusParameter() {
    }

    public BusParameter(BusParameter parameter) {
        this.copyFrom(parameter);
    }

    @Override
    public void copyFrom(DbRecord obj) {
        BusParameter parameter = (BusParameter) obj;
        super.copyFrom(parameter);
        // No more attributes
    }

}
