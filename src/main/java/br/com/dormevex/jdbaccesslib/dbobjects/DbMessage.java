/*
 * Holds one row of Message_MSG as a mutable bean, with each field tied to a column by its @Column
 * annotation. Every field is a reference type (boxed numbers, Boolean, String, Date or byte[]), so
 * a freshly built instance has every column null. copyFrom does the copying, and the copy
 * constructor uses it too: the copy gets its own Date objects but shares the body array and the
 * immutable values. The body can be read and written as raw bytes or as an ISO-8859-1 string, and
 * both views work on the same m_body field.
 */
package br.com.dormevex.jdbaccesslib.dbobjects;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import unnamed.Column;
import unnamed.DbRecord;
import unnamed.Table;
import unnamed.WrappedException;

@Table(name = "Message_MSG")
public class DbMessage implements DbRecord {
    @Column(name="MSG_BLB_Body")
    private byte[]  m_body;
    /**
     * The only field in this class flagged as primary key, and the only one with returnOnInsert
     * set.
     */
    @Column(name = "MSG_COD_Message", isPrimaryKey = true, returnOnInsert = true)
    private Long    m_code;
    @Column(name = "FRM_COD_Form")
    private Long    m_codeForm;
    @Column(name = "MGP_COD_MsgPriority")
    private Long    m_codeMsgPriority;
    @Column(name = "MGS_COD_MsgStatus")
    private Long    m_codeMsgStatus;
    @Column(name = "MSG_DTM_CreatedTime")
    private Date    m_createdTime;
    @Column(name = "MSG_DTM_DeliveryTime")
    private Date    m_deliveryTime;
    @Column(name = "MSG_TXT_Destination")
    private String  m_destAddr;
    @Column(name = "MSG_NUM_ExtDevMessageId")
    private Integer m_extDevMessageId;
    @Column(name = "MSG_NUM_Gmn")
    private Long    m_gmn;
    @Column(name = "MSG_IDT_IsForward")
    private Boolean m_isForward;
    @Column(name = "MSG_IDT_IsOutOfBandMsg")
    private Boolean m_isOutOfBandMessage;
    @Column(name = "IIG_COD_ItemId")
    private Long    m_itemId;
    @Column(name = "MSG_DTM_LastStatusTime")
    private Date    m_lastStatusTime;
    /**
     * Its column name MIG_COD_MsgId is the same as the primary-key column of DbMessageIdGenerator.
     */
    @Column(name = "MIG_COD_MsgId")
    private Long    m_messageId;
    @Column(name = "MSG_TXT_OutOfBandFilename")
    private String  m_outOfBandFilename;
    @Column(name = "MSG_NUM_OutOfBandStatus")
    private Integer m_outOfBandNumMsgStatus;
    @Column(name = "MSG_NUM_OutOfBandSessionId")
    private Long    m_outOfBandSessionId;
    @Column(name = "MSG_NUM_PosAging")
    private Integer m_posAging;
    @Column(name = "MSG_NUM_PosFlags")
    private Integer m_posFlags;
    @Column(name = "MSG_NUM_PosHeading")
    private Float   m_posHeading;
    @Column(name = "MSG_NUM_PosLatitude")
    private Integer m_posLatitude;
    @Column(name = "MSG_NUM_PosLongitude")
    private Integer m_posLongitude;
    @Column(name = "MSG_NUM_PosSpeed")
    private Integer m_posSpeed;
    @Column(name = "MSG_DTM_PosTime")
    private Date    m_posTime;
    @Column(name = "MSG_NUM_ReplyGmn")
    private Long    m_replyGmn;
    @Column(name = "MSG_IDT_ReturnReadReceipt")
    private Boolean m_returnReadReceipt;
    @Column(name = "MSG_DTM_SndRcvdTime")
    private Date    m_sndRcvdTime;
    @Column(name = "MSG_TXT_Source")
    private String  m_sourceAddr;
    @Column(name = "MSG_TXT_Subject")
    private String  m_subject;
    @Column(name = "MSG_NUM_Subtype")
    private Integer m_subtype;
    @Column(name = "MSG_NUM_TransmissionChannel")
    private Integer m_transmissionChannel;
    @Column(name = "MSG_NUM_TransmissionType")
    private Integer m_transmissionType;
    @Column(name = "MSG_NUM_TransmittedChannel")
    private Integer m_transmittedChannel;

    /**
     * Leaves every column null; callers fill the row through the setters.
     */
    public DbMessage()
    {
    }

    /**
     * Builds an independent copy through copyFrom. A null argument passes the cast there but
     * throws NullPointerException at the first getter call.
     */
    public DbMessage(DbMessage objectToCopy)
    {
        super();

        copyFrom(objectToCopy);
    }

    /**
     * Overwrites all fields of this instance with the other record's values, read through its
     * getters. The argument is declared as DbRecord but is cast to DbMessage, so any other
     * DbRecord type throws ClassCastException before a field changes.
     */
    @Override
    public void copyFrom(DbRecord objectToCopy)
    {
        DbMessage theObject = (DbMessage)objectToCopy;
        Date        aDate;

        m_code = theObject.getCode();
        m_isForward = theObject.getIsForward();
        m_subject = theObject.getSubject();
        // Only the array reference is taken, so both records share one array: bytes written into
        // it through either record's getBody show up in the other.
        m_body = theObject.getBody();
        m_sourceAddr = theObject.getSourceAddr();
        m_destAddr = theObject.getDestAddr();
        // Each Date is rebuilt from its millisecond value, so later setTime calls on the source's
        // Date do not change this copy; a null Date stays null. The same pattern repeats for every
        // Date field below.
        aDate = theObject.getCreatedTime();
        if(aDate != null)
            aDate = new Date(aDate.getTime());
        m_createdTime = aDate;

        aDate = theObject.getSendReceivedTime();
        if(aDate != null)
            aDate = new Date(aDate.getTime());
        m_sndRcvdTime = aDate;

        aDate = theObject.getDeliveryTime();
        if(aDate != null)
            aDate = new Date(aDate.getTime());
        m_deliveryTime = aDate;

        // Longs, Integers, Booleans, Floats and Strings are immutable, so copying their references
        // is enough for an independent copy.
        m_codeMsgStatus = theObject.getCodeMsgStatus();

        aDate = theObject.getLastStatusTime();
        if(aDate != null)
            aDate = new Date(aDate.getTime());
        m_lastStatusTime = aDate;

        m_returnReadReceipt = theObject.getReturnReadReceipt();
        m_subtype = theObject.getSubtype();
        m_codeMsgPriority = theObject.getCodeMsgPriority();
        m_codeForm = theObject.getCodeForm();
        m_gmn = theObject.getGmn();
        m_replyGmn = theObject.getReplyGmn();
        m_posLatitude = theObject.getPosLatitude();
        m_posLongitude = theObject.getPosLongitude();

        aDate = theObject.getPosTime();
        if(aDate != null)
            aDate = new Date(aDate.getTime());
        m_posTime = aDate;

        m_posSpeed = theObject.getPosSpeed();
        m_posHeading = theObject.getPosHeading();
        m_posAging = theObject.getPosAging();
        m_posFlags = theObject.getPosFlags();
        m_transmissionChannel = theObject.getTransmissionChannel();
        m_transmittedChannel = theObject.getTransmittedChannel();
        m_transmissionType = theObject.getTransmissionType();
        m_isOutOfBandMessage = theObject.getIsOutOfBandMessage();
        m_outOfBandSessionId = theObject.getOutOfBandSessionId();
        m_outOfBandFilename = theObject.getOutOfBandFilename();
        m_outOfBandNumMsgStatus = theObject.getOutOfBandNumMsgStatus();
        m_extDevMessageId = theObject.getExtDevMessageId();
        m_itemId = theObject.getItemId();
        m_messageId = theObject.getMessageId();
    }

    /**
     * Returns the stored array itself, so changing its bytes changes this record's body.
     */
    public byte[]  getBody() { return m_body; }
    /**
     * Decodes with ISO-8859-1, which maps each byte to the char with the same value, e.g. bytes
     * 0x41 0xE9 give "Aé". Every byte decodes, so the result has exactly one char per byte. A null
     * body makes the String constructor throw NullPointerException.
     */
    public String     getBodyStr() { try {
            return new String(m_body, "ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support ISO-8859-1, so this branch is not expected to run.
            // Since the method declares no checked exception, WrappedException must be unchecked,
            // and it carries the checked one out.
            throw new WrappedException(ex);
        } }
    public Long        getCode() { return m_code; }
    public Long        getCodeForm() { return m_codeForm; }
    public Long        getCodeMsgPriority() { return m_codeMsgPriority; }
    public Long        getCodeMsgStatus() { return m_codeMsgStatus; }
    /**
     * Like every Date getter here, this returns the stored instance; only copying through copyFrom
     * produces separate Date objects.
     */
    public Date     getCreatedTime() { return m_createdTime; }
    public Date     getDeliveryTime() { return m_deliveryTime; }
    public String   getDestAddr() { return m_destAddr; }
    public Integer getExtDevMessageId() { return m_extDevMessageId; }
    public Long getGmn() { return m_gmn; }
    public Boolean getIsForward() { return m_isForward; }
    public Boolean getIsOutOfBandMessage() { return m_isOutOfBandMessage; }
    public Long getItemId() { return m_itemId; }
    public Date getLastStatusTime() { return m_lastStatusTime; }
    public Long getMessageId() { return m_messageId; }
    public String getOutOfBandFilename() { return m_outOfBandFilename; }
    public Integer getOutOfBandNumMsgStatus() { return m_outOfBandNumMsgStatus; }
    public Long getOutOfBandSessionId() { return m_outOfBandSessionId; }
    public Integer getPosAging() { return m_posAging; }
    public Integer getPosFlags() { return m_posFlags; }
    public Float getPosHeading() { return m_posHeading; }
    public Integer getPosLatitude() { return m_posLatitude; }
    public Integer getPosLongitude() { return m_posLongitude; }
    public Integer getPosSpeed() { return m_posSpeed; }
    public Date getPosTime() { return m_posTime; }
    public Long getReplyGmn() { return m_replyGmn; }
    public Boolean getReturnReadReceipt() { return m_returnReadReceipt; }
    public Date getSendReceivedTime() { return m_sndRcvdTime; }
    public String getSourceAddr() { return m_sourceAddr; }
    public String getSubject() { return m_subject; }
    public Integer getSubtype() { return m_subtype; }
    public Integer getTransmissionChannel() { return m_transmissionChannel; }
    public Integer getTransmissionType() { return m_transmissionType; }
    public Integer getTransmittedChannel() { return m_transmittedChannel; }

    /**
     * Stores the caller's array as it is, so later changes the caller makes to it show up in this
     * record.
     */
    public void setBody( byte[] tmpValue ) { m_body = tmpValue; }
    /**
     * The reverse of getBodyStr: a string read from getBodyStr encodes back to the same bytes, one
     * byte per char. Chars above U+00FF have no one-byte form and do not survive the round trip. A
     * null string throws NullPointerException.
     */
    public void setBodyStr( String tmpValue ) { try {
            m_body = tmpValue.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            throw new WrappedException(ex);
        } }
    public void setCode( Long tmpValue ) { m_code = tmpValue; }
    public void setCodeForm( Long tmpValue ) { m_codeForm = tmpValue; }
    public void setCodeMsgPriority( Long tmpValue ) { m_codeMsgPriority = tmpValue; }
    public void setCodeMsgStatus( Long tmpValue ) { m_codeMsgStatus = tmpValue; }
    /**
     * Date setters keep the caller's instance, so mutating that Date afterwards changes this
     * record's value.
     */
    public void setCreatedTime( Date tmpValue ) { m_createdTime = tmpValue; }
    public void setDeliveryTime( Date tmpValue ) { m_deliveryTime = tmpValue; }
    public void setDestAddr( String tmpValue ) { m_destAddr = tmpValue; }
    public void setExtDevMessageId( Integer tmpValue ) { m_extDevMessageId = tmpValue; }
    public void setGmn( Long tmpValue ) { m_gmn = tmpValue; }
    public void setIsForward( Boolean tmpValue ) { m_isForward = tmpValue; }
    public void setIsOutOfBandMessage( Boolean tmpValue ) { m_isOutOfBandMessage = tmpValue; }
    public void setItemId( Long tmpValue ) { m_itemId = tmpValue; }
    public void setLastStatusTime( Date tmpValue ) { m_lastStatusTime = tmpValue; }
    public void setMessageId( Long tmpValue ) { m_messageId = tmpValue; }
    public void setOutOfBandFilename( String tmpValue ) { m_outOfBandFilename = tmpValue; }
    public void setOutOfBandNumMsgStatus( Integer tmpValue ) { m_outOfBandNumMsgStatus = tmpValue; }
    public void setOutOfBandSessionId( Long tmpValue ) { m_outOfBandSessionId = tmpValue; }
    public void setPosAging( Integer tmpValue ) { m_posAging = tmpValue; }
    public void setPosFlags( Integer tmpValue ) { m_posFlags = tmpValue; }
    public void setPosHeading( Float tmpValue ) { m_posHeading = tmpValue; }
    public void setPosLatitude( Integer tmpValue ) { m_posLatitude = tmpValue; }
    public void setPosLongitude( Integer tmpValue ) { m_posLongitude = tmpValue; }
    public void setPosSpeed( Integer tmpValue ) { m_posSpeed = tmpValue; }
    public void setPosTime( Date tmpValue ) { m_posTime = tmpValue; }
    public void setReplyGmn( Long tmpValue ) { m_replyGmn = tmpValue; }
    public void setReturnReadReceipt( Boolean tmpValue ) { m_returnReadReceipt = tmpValue; }
    public void setSendReceivedTime( Date tmpValue ) { m_sndRcvdTime = tmpValue; }
    public void setSourceAddr( String tmpValue ) { m_sourceAddr = tmpValue; }
    public void setSubject( String tmpValue ) { m_subject = tmpValue; }
    public void setSubtype( Integer tmpValue ) { m_subtype = tmpValue; }
    public void setTransmissionChannel( Integer tmpValue ) { m_transmissionChannel = tmpValue; }
    public void setTransmissionType( Integer tmpValue ) { m_transmissionType = tmpValue; }
    public void setTransmittedChannel( Integer tmpValue ) { m_transmittedChannel = tmpValue; }
}
