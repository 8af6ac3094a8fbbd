/*
 * Maps one row of MessageType_MGT, made of a primary-key code, a numeric message type and a
 * description. Copying goes through copyFrom, which the copy constructor also calls. Its plain
 * assignments are enough because all three field types are immutable.
 */
package br.com.dormevex.jdbaccesslib.dbobjects;

import unnamed.Column;
import unnamed.DbRecord;
import unnamed.Table;

@Table(name = "MessageType_MGT")
public class DbMessageType implements DbRecord  {
    @Column(name = "MGT_COD_MessageType", isPrimaryKey = true, returnOnInsert = true)
    private Long    m_code;
    @Column(name = "MGT_TXT_Description")
    private String  m_description;
    @Column(name = "MGT_NUM_MsgType")
    private Integer m_msgType;

    public DbMessageType()
    {
    }

    public DbMessageType(DbMessageType objectToCopy)
    {
        super();

        copyFrom(objectToCopy);
    }

    @Override
    public void copyFrom(DbRecord objectToCopy)
    {
        // Passing any other DbRecord type throws ClassCastException; passing null throws
        // NullPointerException at getCode.
        final DbMessageType    theObject = (DbMessageType)objectToCopy;

        m_code = theObject.getCode();
        m_msgType = theObject.getMsgType();
        m_description = theObject.getDescription();
    }

    public Long        getCode() { return m_code; }
    public String   getDescription() { return m_description; }
    public Integer getMsgType() { return m_msgType; }

    public void setCode( Long tmpValue ) { m_code = tmpValue; }
    public void setDescription( String tmpValue ) { m_description = tmpValue; }
    public void setMsgType( Integer tmpValue ) { m_msgType = tmpValue; }
}
