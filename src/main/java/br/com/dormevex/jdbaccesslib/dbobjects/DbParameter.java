/*
 * Maps one row of Parameter_PAR, a parameter whose value is kept as text next to its previous
 * value. setValue and setLongValue move the current value into the old-value field before storing
 * the new one. getLongValue and getLongOldValue read those texts back as numbers.
 */
package br.com.dormevex.jdbaccesslib.dbobjects;

import unnamed.Column;
import unnamed.DbRecord;
import unnamed.Table;

@Table(name = "Parameter_PAR")
public class DbParameter implements DbRecord {
    @Column(name = "PAR_COD_Parameter", isPrimaryKey = true, returnOnInsert = true)
    private Long    m_code;
    @Column(name = "PAR_NUM_Number")
    private Integer m_number;
    @Column(name = "PAR_TXT_OldValue")
    private String  m_oldValue;
    @Column(name = "PAR_NUM_Type")
    private Integer m_type;
    @Column(name = "PAR_TXT_Value")
    private String  m_value;

    public DbParameter()
    {
    }

    public DbParameter(DbParameter objectToCopy)
    {
        super();

        copyFrom(objectToCopy);
    }

    @Override
    public void copyFrom(DbRecord objectToCopy)
    {
        // Fields are assigned directly rather than through setValue, so the copy keeps the
        // source's old value instead of having it replaced by the shift.
        final DbParameter    theObject = (DbParameter)objectToCopy;

        m_code = theObject.getCode();
        m_number = theObject.getNumber();
        m_type = theObject.getType();
        m_value = theObject.getValue();
        m_oldValue = theObject.getOldValue();
    }

    public Long        getCode() { return m_code; }
    /**
     * Null or empty text reads as 0, here boxed as a Long. Any other text must be a plain decimal
     * long, so "12a" or " 5" throws NumberFormatException.
     */
    public Long getLongOldValue() {
        if ((m_oldValue == null) ||
            (m_oldValue.length() == 0))
            return 0L;
        else
            return Long.parseLong(m_oldValue); }
    /**
     * Same parsing rules as getLongOldValue, but the result is a primitive long.
     */
    public long getLongValue() {
        if ((m_value == null) ||
            (m_value.length() == 0))
            return 0;
        else
            return Long.parseLong(m_value); }
    public Integer getNumber() { return m_number; }
    public String   getOldValue() { return m_oldValue; }
    public Integer getType() { return m_type; }
    public String   getValue() { return m_value; }

    public void setCode( Long tmpValue ) { m_code = tmpValue; }
    /**
     * Writes the old value directly and leaves m_value alone, unlike setLongValue, which goes
     * through setValue.
     */
    public void setLongOldValue( long tmpValue ) { m_oldValue = Long.toString(tmpValue); }
    public void setLongValue( long tmpValue ) { setValue(Long.toString(tmpValue)); }
    public void setNumber( Integer tmpValue ) { m_number = tmpValue; }
    public void setOldValue( String tmpValue ) { m_oldValue = tmpValue; }
    public void setType( Integer tmpValue ) { m_type = tmpValue; }
    /**
     * Shifts before replacing: after setValue("5") then setValue("7"), the value is "7" and the
     * old value is "5". Setting the same text twice leaves both fields equal.
     */
    public void setValue( String tmpValue )
    {
        m_oldValue = m_value;
        m_value = tmpValue;
    }
}
