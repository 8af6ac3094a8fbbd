/*
 * Business-level DbFormGroup adding no fields; copyFrom accepts only a BusFormGroup, failing with
 * ClassCastException otherwise, then lets the parent copy its values.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbFormGroup;

import unnamed.DbRecord;

public class BusFormGroup extends DbFormGroup implements IBusinessObject {
    public BusFormGroup() {
    }

    public BusFormGroup(BusFormGroup formGroup) {
        this.copyFrom(formGroup);
    }

    @Override
    public void copyFrom(DbRecord obj) {
        BusFormGroup formGroup = (BusFormGroup) obj;
        super.copyFrom(formGroup);
    }

}
