/*
 * Maps one row of PeerObject_PO: type, status, status type, context, delete flag, message id,
 * version time and a raw body. copyFrom, which the copy constructor also calls, rebuilds the
 * version Date but shares the body array. The body can be read as bytes or as an ISO-8859-1
 * string. Unlike DbMessage and the lookup records, the primary key here is not flagged
 * returnOnInsert.
 */
package br.com.dormevex.jdbaccesslib.dbobjects;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import unnamed.Column;
import unnamed.DbRecord;
import unnamed.Table;
import unnamed.WrappedException;

/**
 * Maps one row of PeerObject_PO. mNumber is the primary key, given by the server. mDelete is
 * a primitive, so it is false by default and never null.
 */
@Table(name = "PeerObject_PO")
public class DbPeerObject implements DbRecord {
    @Column(name = "PO_BLOB_Body")
    private byte[]  mBody;
    @Column(name = "PO_NUM_Context")
    private Integer mContext;
    @Column(name = "PO_IDT_Delete")
    private boolean mDelete;
    @Column(name = "PO_NUM_Message_Id")
    private Long mMessageId;
    @Column(name = "PO_NUM_Number", isPrimaryKey = true)
    private Long    mNumber;
    @Column(name = "PO_NUM_Status")
    private Integer mStatus;
    @Column(name = "PO_NUM_Status_Type")
    private Integer mStatusType;
    @Column(name = "PO_NUM_Type")
    private Integer mType;
    @Column(name = "PO_DTM_Version")
    private Date    mVersion;

    public DbPeerObject()
    {
    }

    public DbPeerObject(DbPeerObject objectToCopy)
    {
        super();

        copyFrom(objectToCopy);
    }

    @Override
    public void copyFrom(DbRecord objectToCopy)
    {
        // A record of another type throws ClassCastException here; a null argument fails at the
        // first getter call.
        final DbPeerObject  theObject = (DbPeerObject)objectToCopy;

        mNumber = theObject.getNumber();
        mType = theObject.getType();
        mStatus = theObject.getStatus();
        mStatusType = theObject.getStatusType();
        mContext = theObject.getContext();
        mDelete = theObject.isDelete();
        Date aDate = theObject.getVersion();
        // The version Date is rebuilt from its milliseconds, so later setTime calls on the
        // source's Date do not reach the copy; null stays null.
        mVersion = (aDate == null ? null : new Date(aDate.getTime()));
        mMessageId = theObject.getMessageId();
        // The body array is shared by both records, not duplicated.
        mBody = theObject.getBody();
    }

    public byte[] getBody() { return mBody; }
    /**
     * Decodes one char per byte with ISO-8859-1; a null body throws NullPointerException from the
     * String constructor.
     */
    public String getBodyStr() { try {
            return new String(mBody, "ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            throw new WrappedException(ex);
        } }
    public Integer getContext() { return mContext; }
    public Long getMessageId() { return mMessageId; }
    public Long getNumber() { return mNumber; }
    public Integer getStatus() { return mStatus; }
    public Integer getStatusType() { return mStatusType; }
    public Integer getType() { return mType; }
    public Date getVersion() { return mVersion; }
    public boolean isDelete() { return mDelete; }

    /**
     * Keeps the caller's array reference, so later changes to those bytes show up in this record.
     */
    public void setBody(byte[] mBody) { this.mBody = mBody; }
    public void setContext(Integer mContext) {
        this.mContext = mContext;
    }
    public void setDelete(boolean mDelete) { this.mDelete = mDelete; }
    public void setMessageId(Long mMessageId) { this.mMessageId = mMessageId; }
    public void setNumber(Long mNumber) {
        this.mNumber = mNumber;
    }
    public void setStatus(Integer mStatus) {
        this.mStatus = mStatus;
    }
    public void setStatusType(Integer mStatusType) {
        this.mStatusType = mStatusType;
    }
    public void setType(Integer mType) {
        this.mType = mType;
    }
    /**
     * Keeps the caller's Date instance; copyFrom is the only place in this class that makes a Date
     * of its own.
     */
    public void setVersion(Date mVersion) {
        this.mVersion = mVersion;
    }
 }
