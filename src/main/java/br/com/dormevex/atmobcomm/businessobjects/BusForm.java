/*
 * Business-level DbForm with no fields of its own; copyFrom requires a BusForm source and hands
 * the copy to the parent.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbForm;

import unnamed.DbRecord;

public class BusForm extends DbForm implements IBusinessObject {
    public BusForm() {
    }

    public BusForm(BusForm form) {
        this.copyFrom(form);
    }

    @Override
    public void copyFrom(DbRecord obj) {
        BusForm form = (BusForm) obj;
        super.copyFrom(form);
    }

}
