/*
 * Holds one fix as plain mutable fields with getters and setters; no value is checked or
 * converted. Each optional setter also raises its has-flag and nothing lowers it again, so once a
 * value is set it stays marked present for this object.
 */
package unnamed;

import java.util.Date;

/**
 * A position fix: time, coordinates in degrees, altitude (m), speed (m/s), bearing and accuracy,
 * each optional value with its has-flag, as the location provider reports them. The time starts
 * at the zero date, for a fix not known yet.
 */
public class PositionFix {

    /**
     * Starts at Clock.initialTime(); a fix whose time was never set reports that value.
     */
    private Date m_time = Clock.initialTime();
    private double m_latitude;
    private double m_longitude;
    private double m_altitude;
    private float m_speed;
    private float m_bearing;
    private float m_accuracy;
    /**
     * The has-flags start false, so an unset value reads 0 and only its flag tells it apart from a
     * real zero.
     */
    private boolean m_hasAltitude;
    private boolean m_hasSpeed;
    private boolean m_hasBearing;
    private boolean m_hasAccuracy;

    public Date getTime() {
        return m_time;
    }

    /**
     * Returns the very same Date object as getTime.
     */
    public Date getPositionTime() {
        return getTime();
    }

    /**
     * Stored as given, without a copy and without a null check.
     */
    public void setTime(Date time) {
        m_time = time;
    }

    /**
     * Latitude and longitude have no has-flag; both read 0.0 until set.
     */
    public double getLatitude() {
        return m_latitude;
    }

    public void setLatitude(double degrees) {
        m_latitude = degrees;
    }

    public double getLongitude() {
        return m_longitude;
    }

    public void setLongitude(double degrees) {
        m_longitude = degrees;
    }

    public boolean hasAltitude() {
        return m_hasAltitude;
    }

    public double getAltitude() {
        return m_altitude;
    }

    public void setAltitude(double meters) {
        m_altitude = meters;
        m_hasAltitude = true;
    }

    public boolean hasSpeed() {
        return m_hasSpeed;
    }

    public float getSpeed() {
        return m_speed;
    }

    public void setSpeed(float metersPerSecond) {
        m_speed = metersPerSecond;
        m_hasSpeed = true;
    }

    public boolean hasBearing() {
        return m_hasBearing;
    }

    public float getBearing() {
        return m_bearing;
    }

    public void setBearing(float degrees) {
        m_bearing = degrees;
        m_hasBearing = true;
    }

    public boolean hasAccuracy() {
        return m_hasAccuracy;
    }

    public float getAccuracy() {
        return m_accuracy;
    }

    public void setAccuracy(float meters) {
        m_accuracy = meters;
        m_hasAccuracy = true;
    }
}
