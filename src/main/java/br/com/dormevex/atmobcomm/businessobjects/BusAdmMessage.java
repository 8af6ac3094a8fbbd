/*
 * Business-level administrative message that adds priority, status, type and a list of parameter
 * objects to the inherited DbAdmMessage record. copyFrom copies the parent's values first and then
 * these extra fields, and the copy constructor reuses it.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbAdmMessage;

import java.util.ArrayList;
import java.util.List;

import unnamed.DbRecord;

public class BusAdmMessage extends DbAdmMessage implements IBusinessObject {
    private Integer m_numMsgPriority;
    private Integer m_numMsgStatus;
    private Integer m_numMsgType;
    /**
     * Starts as an empty list and stays non-null unless a caller passes null to the setter;
     * copyFrom refills it in place instead of replacing it.
     */
    List<BusAdmMessageParam> m_listAdmMsgParams = new ArrayList<BusAdmMessageParam>();

    public BusAdmMessage() {
    }

    public BusAdmMessage(BusAdmMessage admMsg) {
        copyFrom(admMsg);
    }

    @Override
    public void copyFrom(DbRecord obj) {
        BusAdmMessage admMsg = (BusAdmMessage) obj;

        // Copy parent
        super.copyFrom(admMsg);

        // Self Copy
        m_numMsgStatus = admMsg.getNumMsgStatus();
        m_numMsgType = admMsg.getNumMsgType();
        m_numMsgPriority = admMsg.getNumMsgPriority();
        // Clearing before addAll makes the result equal the source list instead of being appended
        // to it; the elements are shared references, not copies.
        m_listAdmMsgParams.clear();
        m_listAdmMsgParams.addAll(0, admMsg.getListAdmMsgParams());
    }

    public List<BusAdmMessageParam> getListAdmMsgParams() {
        return m_listAdmMsgParams;
    }

    public Integer getNumMsgPriority() {
        return m_numMsgPriority;
    }

    public Integer getNumMsgStatus() {
        return m_numMsgStatus;
    }

    public Integer getNumMsgType() {
        return m_numMsgType;
    }

    /**
     * Keeps the caller's list itself, so a later copyFrom clears and refills that same list.
     */
    public void setListAdmMsgParams(List<BusAdmMessageParam> listAdmMsgParams) {
        m_listAdmMsgParams = listAdmMsgParams;
    }

    public void setNumMsgPriority(Integer numMsgPriority) {
        m_numMsgPriority = numMsgPriority;
    }

    public void setNumMsgStatus(Integer numMsgStatus) {
        m_numMsgStatus = numMsgStatus;
    }

    public void setNumMsgType(Integer numMsgType) {
        m_numMsgType = numMsgType;
    }
}
