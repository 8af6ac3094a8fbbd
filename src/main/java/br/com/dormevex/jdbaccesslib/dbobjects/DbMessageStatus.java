/*
 * Maps one row of MessageStatus_MGS: a primary-key code, a numeric status and a description.
 * copyFrom, which the copy constructor reuses, assigns the three immutable values directly, so
 * source and copy never affect each other.
 */
package br.com.dormevex.jdbaccesslib.dbobjects;

import unnamed.Column;
import unnamed.DbRecord;
import unnamed.Table;

@Table(name = "MessageStatus_MGS")
public class DbMessageStatus implements DbRecord  {
    @Column(name = "MGS_COD_MessageStatus", isPrimaryKey = true, returnOnInsert = true)
    private Long    m_code;
    @Column(name = "MGS_TXT_Description")
    private String  m_description;
    @Column(name = "MGS_NUM_Status")
    private Integer m_status;

    public DbMessageStatus()
    {
    }

    public DbMessageStatus(DbMessageStatus objectToCopy)
    {
        super();

        copyFrom(objectToCopy);
    }

    @Override
    public void copyFrom(DbRecord objectToCopy)
    {
        // A record of another type throws ClassCastException here; a null argument fails at the
        // first getter call.
        final DbMessageStatus    theObject = (DbMessageStatus)objectToCopy;

        m_code = theObject.getCode();
        m_status = theObject.getStatus();
        m_description = theObject.getDescription();
    }


    public Long        getCode() { return m_code; }
    public String   getDescription() { return m_description; }
    public Integer getStatus() { return m_status; }

    public void setCode( Long tmpValue ) { m_code = tmpValue; }
    public void setDescription( String tmpValue ) { m_description = tmpValue; }
    public void setStatus( Integer tmpValue ) { m_status = tmpValue; }
}
