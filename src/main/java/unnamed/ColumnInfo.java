/*
 * Plain mutable holder for one field's mapping, filled through its setters and read back through
 * the matching getters. It does no checking, so any combination of values can be stored. The
 * foreign table, key name, select field and join type describe only a joined field, which the
 * foreign flag marks; for other fields they keep their defaults of null and 0.
 */
package unnamed;

import java.lang.reflect.Field;

/**
 * What TableDao knows about one mapped field: its column, whether it is the key, and for a joined
 * field the foreign table it is selected from.
 */
public class ColumnInfo {

    /**
     * The reflected field itself. fieldName and columnName are stored separately beside it and are
     * not derived from it here.
     */
    private Field field;
    private String fieldName;
    private String columnName;
    private boolean primaryKey;
    private boolean foreign;
    private String foreignTable;
    private String foreignKeyName;
    private String foreignSelectField;
    private int joinType;

    public Field getField() { return field; }
    public void setField(Field field) { this.field = field; }
    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    public String getColumnName() { return columnName; }
    public void setColumnName(String columnName) { this.columnName = columnName; }
    public boolean isPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(boolean primaryKey) { this.primaryKey = primaryKey; }
    public boolean isForeign() { return foreign; }
    public void setForeign(boolean foreign) { this.foreign = foreign; }
    public String getForeignTable() { return foreignTable; }
    public void setForeignTable(String foreignTable) { this.foreignTable = foreignTable; }
    public String getForeignKeyName() { return foreignKeyName; }
    public void setForeignKeyName(String foreignKeyName) { this.foreignKeyName = foreignKeyName; }
    public String getForeignSelectField() { return foreignSelectField; }
    public void setForeignSelectField(String foreignSelectField) { this.foreignSelectField = foreignSelectField; }
    public int getJoinType() { return joinType; }
    public void setJoinType(int joinType) { this.joinType = joinType; }
}
