/*
 * Maps one row of MessageIdGenerator_MIG, which holds only a generated id and the time it was
 * created. Its primary-key column MIG_COD_MsgId has the same name DbMessage uses for m_messageId.
 * copyFrom copies both fields and rebuilds the Date so the copy does not follow the source.
 */
package br.com.dormevex.jdbaccesslib.dbobjects;

import java.util.Date;

import unnamed.Column;
import unnamed.DbRecord;
import unnamed.Table;

@Table(name = "MessageIdGenerator_MIG")
public class DbMessageIdGenerator implements DbRecord  {
    @Column(name = "MIG_COD_MsgId", isPrimaryKey = true, returnOnInsert = true)
    private Long    m_code;
    @Column(name = "MIG_DTM_CreatedTime")
    private Date    m_createdTime;

    public DbMessageIdGenerator()
    {
    }

    public DbMessageIdGenerator(DbMessageIdGenerator objectToCopy)
    {
        super();

        copyFrom(objectToCopy);
    }

    @Override
    public void copyFrom(DbRecord objectToCopy)
    {
        // The cast makes a record of another type throw ClassCastException; a null argument fails
        // with NullPointerException at getCode.
        final DbMessageIdGenerator    theObject = (DbMessageIdGenerator)objectToCopy;
        Date                          aDate;

        m_code = theObject.getCode();

        aDate = theObject.getCreatedTime();
        if(aDate != null)
            aDate = new Date(aDate.getTime());
        m_createdTime = aDate;
    }

    public Long    getCode() { return m_code; }
    public Date    getCreatedTime() { return m_createdTime; }

    public void    setCode( Long tmpValue ) { m_code = tmpValue; }
    public void    setCreatedTime( Date tmpValue ) { m_createdTime = tmpValue; }
}
