/*
 * Holds one row of the PositionLast_PLT table, and each field maps to a column through its @Column
 * annotation. The code field is the primary key and is also flagged returnOnInsert. copyFrom,
 * which the copy constructor reuses, copies every field from another instance and gives both Date
 * fields separate Date objects. The setters and getters pass references straight through.
 */
package br.com.dormevex.jdbaccesslib.dbobjects;

import java.util.Date;

import unnamed.Column;
import unnamed.DbRecord;
import unnamed.Table;

@Table(name="PositionLast_PLT")
public class DbPositionLast implements DbRecord
{
    /**
     * This is the only column marked as primary key and returnOnInsert; the remaining fields carry
     * just a column name.
     */
    @Column(isPrimaryKey=true, returnOnInsert=true, name="PLT_Cod_PositionLast")
    private Long m_code;
    @Column(name = "PLT_NUM_Latitude")
    private Integer	m_latitude;
    @Column(name = "PLT_NUM_Longitude")
    private Integer	m_longitude;
    @Column(name = "PLT_NUM_Altitude")
    private Float m_altitude;
    @Column(name = "PLT_DTM_PositionTime")
    private Date	m_positionTime;
    @Column(name = "PLT_NUM_Speed")
    private Integer	m_speed;
    @Column(name = "PLT_NUM_Heading")
    private Float	m_heading;
    @Column(name = "PLT_NUM_Aging")
    private Integer	m_aging;
    @Column(name = "PLT_NUM_Accuracy")
    private Integer	m_accuracy;
    @Column(name = "PLT_DTM_LastUpdTime")
    private Date	m_lastUpdTime;
    @Column(name = "PLT_IDT_SourceType")
    private Integer	m_sourceType;

    public DbPositionLast()
    {
    }

    /**
     * The copy constructor relies on copyFrom, so passing null throws a NullPointerException when
     * the first getter is reached.
     */
    public DbPositionLast(DbPositionLast obj)
    {
        copyFrom(obj);
    }

    @Override
    public void copyFrom(DbRecord obj)
    {
        // The cast fails with ClassCastException for any DbRecord that is not a DbPositionLast.
        DbPositionLast srcObj = (DbPositionLast)obj;

        m_code = srcObj.getCode();
        m_latitude = srcObj.getLatitude();
        m_longitude = srcObj.getLongitude();
        m_altitude = srcObj.getAltitude();
        m_positionTime = srcObj.getPositionTime();
        // Copying the Date decouples this instance from later mutation of the source's Date; a
        // null time is kept as null.
        if (m_positionTime != null)
            m_positionTime = new Date(m_positionTime.getTime());
        // The wrapper types are immutable, so these fields can share the source's objects safely.
        m_speed = srcObj.getSpeed();
        m_heading = srcObj.getHeading();
        m_aging = srcObj.getAging();
        m_accuracy = srcObj.getAccuracy();
        m_lastUpdTime = srcObj.getLastUpdTime();
        if (m_lastUpdTime != null)
            m_lastUpdTime = new Date(m_lastUpdTime.getTime());
        m_sourceType = srcObj.getSourceType();
    }

    public Integer getAccuracy()
    {
        return m_accuracy;
    }

    public Integer getAging()
    {
        return m_aging;
    }

    public Float getAltitude()
    {
        return m_altitude;
    }

    public Long getCode()
    {
        return m_code;
    }

    public Float getHeading()
    {
        return m_heading;
    }

    public Date getLastUpdTime()
    {
        return m_lastUpdTime;
    }

    public Integer getLatitude()
    {
        return m_latitude;
    }

    public Integer getLongitude()
    {
        return m_longitude;
    }

    public Date getPositionTime()
    {
        return m_positionTime;
    }

    public Integer getSourceType()
    {
        return m_sourceType;
    }

    public Integer getSpeed()
    {
        return m_speed;
    }

    public void setAccuracy(Integer accuracy)
    {
        this.m_accuracy = accuracy;
    }

    public void setAging(Integer aging)
    {
        this.m_aging = aging;
    }

    public void setAltitude(Float altitude)
    {
        this.m_altitude = altitude;
    }

    public void setCode(Long code)
    {
        this.m_code = code;
    }

    public void setHeading(Float heading)
    {
        this.m_heading = heading;
    }

    /**
     * Keeps the Date the caller passes in, so outside mutation of it is visible here; only
     * copyFrom clones the Date fields.
     */
    public void setLastUpdTime(Date lastUpdTime)
    {
        this.m_lastUpdTime = lastUpdTime;
    }

    public void setLatitude(Integer latitude)
    {
        this.m_latitude = latitude;
    }

    public void setLongitude(Integer longitude)
    {
        this.m_longitude = longitude;
    }

    /**
     * This setter shares the caller's Date as well, with no copy and no null check.
     */
    public void setPositionTime(Date positionTime)
    {
        this.m_positionTime = positionTime;
    }

    public void setSourceType(Integer sourceType)
    {
        this.m_sourceType = sourceType;
    }

    public void setSpeed(Integer speed)
    {
        this.m_speed = speed;
    }
}
