/*
 * Business-level position history that adds a status value and can be filled either from another
 * history record or from a BusPositionLast. copyFrom picks the path by the source's runtime class.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbPositionHistory;

import unnamed.Clock;
import unnamed.DbRecord;

public class BusPositionHistory extends DbPositionHistory implements IBusinessObject {
    private Integer m_numMsgStatus;

    public BusPositionHistory() {
    }

    public BusPositionHistory(BusPositionHistory posHist) {
        copyFrom(posHist);
    }

    public BusPositionHistory(BusPositionLast posLast) {
        copyFromPositionLast(posLast);
    }

    /**
     * Copies aging, heading, coordinates, position time and speed, but sets code and reason to 0,
     * status to 1 and last status time to the current clock; other fields keep their current
     * values.
     */
    private void copyFromPositionLast(BusPositionLast commUnitLastPos) {
        setAging(commUnitLastPos.getAging());
        setCode(0L);
        setNumMsgStatus(1);
        setHeading(commUnitLastPos.getHeading());
        setLastStatusTime(Clock.now());
        setLatitude(commUnitLastPos.getLatitude());
        setLongitude(commUnitLastPos.getLongitude());
        setPositionTime(commUnitLastPos.getPositionTime());
        setReason(0);
        setSpeed(commUnitLastPos.getSpeed());
    }

    @Override
    public void copyFrom(DbRecord obj) {
        if (obj instanceof BusPositionLast) {
            copyFromPositionLast((BusPositionLast) obj);
        } else {
            // The status field is private to this class, so it is copied here and the parent copy
            // handles the rest.
            BusPositionHistory posHist = (BusPositionHistory) obj;
            m_numMsgStatus = posHist.getNumMsgStatus();
            super.copyFrom(posHist);
        }
    }

    public Integer getNumMsgStatus() {
        return m_numMsgStatus;
    }

    public void setNumMsgStatus(Integer numMsgStatus) {
        m_numMsgStatus = numMsgStatus;
    }
}
