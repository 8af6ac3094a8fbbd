/*
 * Business-level message that adds status, priority, form number, form group, form version, form
 * type and an out-of-band download session id to the DbMessage record. copyFrom reads each extra
 * field from the source and then passes the rest to the parent copy.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbMessage;

import unnamed.DbRecord;

public class BusMessage extends DbMessage implements IBusinessObject {
    /**
     * The form fields and the session id are primitives that default to 0 on a new message, while
     * priority and status are Integer and start as null.
     */
    private long m_numForm;
    private long m_numFormGroup;
    private int m_numFormType;
    private long m_numFormVersion;
    private Integer m_numMsgPriority;
    private Integer m_numMsgStatus;
    private long m_oobDownloadSessionId;

    public BusMessage() {
    }

    public BusMessage(BusMessage message) {
        copyFrom(message);
    }

    @Override
    public void copyFrom(DbRecord obj) {
        // The cast makes any source other than a BusMessage throw ClassCastException before any
        // field is written.
        BusMessage message = (BusMessage) obj;

        m_numMsgStatus = message.getNumMsgStatus();
        m_numMsgPriority = message.getNumMsgPriority();

        m_numForm = message.getNumForm();
        m_numFormGroup = message.getNumFormGroup();
        m_numFormVersion = message.getNumFormVersion();
        m_numFormType = message.getNumFormType();

        // Copied by value; its getter and setter spell the name out as OutOfBandDownloadSessionId.
        m_oobDownloadSessionId = message.getOutOfBandDownloadSessionId();

        super.copyFrom(message);
        // No more values

    }

    public long getNumForm() {
        return m_numForm;
    }

    public long getNumFormGroup() {
        return m_numFormGroup;
    }

    public int getNumFormType() {
        return m_numFormType;
    }

    public long getNumFormVersion() {
        return m_numFormVersion;
    }

    public Integer getNumMsgPriority() {
        return m_numMsgPriority;
    }

    public Integer getNumMsgStatus() {
        return m_numMsgStatus;
    }

    public long getOutOfBandDownloadSessionId() {
        return m_oobDownloadSessionId;
    }

    public void setNumForm(long numForm) {
        m_numForm = numForm;
    }

    public void setNumFormGroup(long numFormGroup) {
        m_numFormGroup = numFormGroup;
    }

    public void setNumFormType(int numFormType) {
        m_numFormType = numFormType;
    }

    public void setNumFormVersion(long numFormVersion) {
        m_numFormVersion = numFormVersion;
    }

    public void setNumMsgPriority(Integer numMsgPriority) {
        m_numMsgPriority = numMsgPriority;
    }

    public void setNumMsgStatus(Integer numMsgStatus) {
        m_numMsgStatus = numMsgStatus;
    }

    public void setOutOfBandDownloadSessionId(long outOfBandDownloadSessionId) {
        m_oobDownloadSessionId = outOfBandDownloadSessionId;
    }

}
