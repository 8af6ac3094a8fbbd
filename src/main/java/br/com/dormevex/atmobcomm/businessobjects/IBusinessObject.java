/*
 * Redeclares copyFrom so each business object fills itself from another record.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import unnamed.DbRecord;

public interface IBusinessObject extends DbRecord {

    @Override
    void copyFrom(DbRecord obj);

}
