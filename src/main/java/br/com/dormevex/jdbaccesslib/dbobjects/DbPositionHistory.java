/*
 * Holds one row of the PositionHistory_PHS table, with each field bound to a column by its @Column
 * annotation. The copy constructor and copyFrom fill every field from another instance and give
 * both Date fields their own Date objects. The plain getters and setters hand over and store
 * references as they are, with no checks.
 */
package br.com.dormevex.jdbaccesslib.dbobjects;

import java.util.Date;

import unnamed.Column;
import unnamed.DbRecord;
import unnamed.Table;

@Table(name="PositionHistory_PHS")
public class DbPositionHistory implements DbRecord
{
    /**
     * This is the only field whose annotation sets isPrimaryKey and returnOnInsert; every other
     * column is a plain mapping.
     */
    @Column(isPrimaryKey=true, returnOnInsert=true, name="PHS_COD_PositionHistory")
    private Long m_code;
    @Column(name = "PHS_NUM_Latitude")
    private Integer	m_posLatitude;
    @Column(name = "PHS_NUM_Longitude")
    private Integer	m_posLongitude;
    @Column(name = "PHS_DTM_Time")
    private Date	m_posTime;
    @Column(name = "PHS_NUM_Speed")
    private Integer	m_posSpeed;
    @Column(name = "PHS_NUM_Heading")
    private Float	m_posHeading;
    @Column(name = "PHS_NUM_Aging")
    private Integer	m_posAging;
    @Column(name = "PHS_IDT_Reason")
    private Integer	m_reason;
    /**
     * This column name carries a different prefix from the other columns, so keep it exactly as it
     * is spelled here when changing the mapping.
     */
    @Column(name = "MGS_COD_MsgStatus")
    private Long	m_codeMsgStatus;
    @Column(name = "PHS_DTM_LastStatusTime")
    private Date	m_lastStatusTime;
    @Column(name = "PHS_NUM_TransmittedChannel")
    private Integer	m_transmittedChannel;

    public DbPositionHistory()
    {
    }

    /**
     * Delegates to copyFrom, so a null argument fails with a NullPointerException on the first
     * getter call rather than producing an empty record.
     */
    public DbPositionHistory(DbPositionHistory obj)
    {
        copyFrom(obj);
    }

    @Override
    public void copyFrom(DbRecord obj)
    {
        // The cast throws ClassCastException when copyFrom is handed any other DbRecord type, so
        // callers must pair records of the same class.
        DbPositionHistory srcObj = (DbPositionHistory)obj;

        m_code = srcObj.getCode();
        m_posLatitude = srcObj.getLatitude();
        m_posLongitude = srcObj.getLongitude();
        m_posTime = srcObj.getPositionTime();
        // A fresh Date stops later changes to the source's Date from showing through in this copy;
        // null stays null.
        if (m_posTime != null)
            m_posTime = new Date(m_posTime.getTime());
        m_posSpeed = srcObj.getSpeed();
        // Integer, Long and Float values are immutable, so sharing them with the source needs no
        // copy, unlike the Date fields.
        m_posHeading = srcObj.getHeading();
        m_posAging = srcObj.getAging();
        m_reason = srcObj.getReason();
        m_codeMsgStatus = srcObj.getCodeMsgStatus();
        m_lastStatusTime = srcObj.getLastStatusTime();
        if (m_lastStatusTime != null)
            m_lastStatusTime = new Date(m_lastStatusTime.getTime());
        m_transmittedChannel = srcObj.getTransmittedChannel();
    }

    public Integer getAging()
    {
        return m_posAging;
    }

    public Long getCode()
    {
        return m_code;
    }

    public Long getCodeMsgStatus()
    {
        return m_codeMsgStatus;
    }

    public Float getHeading()
    {
        return m_posHeading;
    }

    public Date getLastStatusTime()
    {
        return m_lastStatusTime;
    }

    public Integer getLatitude()
    {
        return m_posLatitude;
    }

    public Integer getLongitude()
    {
        return m_posLongitude;
    }

    public Date getPositionTime()
    {
        return m_posTime;
    }

    public Integer getReason()
    {
        return m_reason;
    }

    public Integer getSpeed()
    {
        return m_posSpeed;
    }

    public Integer getTransmittedChannel()
    {
        return m_transmittedChannel;
    }

    public void setAging(Integer aging)
    {
        this.m_posAging = aging;
    }

    public void setCode(Long code)
    {
        this.m_code = code;
    }

    public void setCodeMsgStatus(Long codeMsgStatus)
    {
        this.m_codeMsgStatus = codeMsgStatus;
    }

    public void setHeading(Float heading)
    {
        this.m_posHeading = heading;
    }

    /**
     * Stores the caller's Date reference itself, so mutating that Date afterwards changes this
     * record; only copyFrom makes a separate copy.
     */
    public void setLastStatusTime(Date lastStatusTime)
    {
        this.m_lastStatusTime = lastStatusTime;
    }

    public void setLatitude(Integer latitude)
    {
        this.m_posLatitude = latitude;
    }

    public void setLongitude(Integer longitude)
    {
        this.m_posLongitude = longitude;
    }

    /**
     * This also keeps the caller's reference; copyFrom is the only path that detaches the Date.
     */
    public void setPositionTime(Date positionTime)
    {
        this.m_posTime = positionTime;
    }

    public void setReason(Integer reason)
    {
        this.m_reason = reason;
    }

    public void setSpeed(Integer speed)
    {
        this.m_posSpeed = speed;
    }

    public void setTransmittedChannel(Integer transmittedChannel)
    {
        this.m_transmittedChannel = transmittedChannel;
    }
}
