/*
 * Maps one row of MessagePriority_MGP: a primary-key code, a numeric priority and a description.
 * The copy constructor goes through copyFrom, which copies all three references. That yields an
 * independent copy because Long, Integer and String are immutable.
 */
package br.com.dormevex.jdbaccesslib.dbobjects;

import unnamed.Column;
import unnamed.DbRecord;
import unnamed.Table;

@Table(name = "MessagePriority_MGP")
public class DbMessagePriority implements DbRecord  {
    @Column(name = "MGP_COD_MessagePriority", isPrimaryKey = true, returnOnInsert = true)
    private Long    m_code;
    @Column(name = "MGP_TXT_DESCRIPTION")
    private String  m_description;
    @Column(name = "MGP_NUM_Priority")
    private Integer m_priority;

    public DbMessagePriority()
    {
    }

    public DbMessagePriority(DbMessagePriority objectToCopy)
    {
        super();

        copyFrom(objectToCopy);
    }

    @Override
    public void copyFrom(DbRecord objectToCopy)
    {
        // Any DbRecord that is not a DbMessagePriority makes this cast throw ClassCastException
        // before a field changes.
        final DbMessagePriority    theObject = (DbMessagePriority)objectToCopy;

        m_code = theObject.getCode();
        m_priority = theObject.getPriority();
        m_description = theObject.getDescription();
    }

    public Long        getCode() { return m_code; }
    public String   getDescription() { return m_description; }
    public Integer getPriority() { return m_priority; }

    public void setCode( Long tmpValue ) { m_code = tmpValue; }
    public void setDescription( String tmpValue ) { m_description = tmpValue; }
    public void setPriority( Integer tmpValue ) { m_priority = tmpValue; }
}
