package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TableDao {

    public DbSession session = null;
    
    public Class entityClass;
    public String tableName;

    public ArrayList columns;
    public ArrayList joins;

    public ColumnInfo primaryKey;

    public ColumnInfo autoIdColumn;

    public int columnCount;

    public String qualifiedColumns;
    public String insertColumns;
    public String joinSelectColumns;

    public String insertPlaceholders;
    public String allPlaceholders;

    public boolean autoTransaction;

    public boolean rawSql;
    public String dateFormat;
    
    @SuppressWarnings("unchecked")
    public TableDao(Class entityClass, DbSession session) {

        // set default date format for raw SQL
        this.dateFormat = DbCursor.DATE_FORMAT;

        //define DbObject structure
        this.columns = new ArrayList();
        this.joins = new ArrayList();
        this.entityClass = null;
        this.tableName = "";
        this.primaryKey = null;
        this.autoIdColumn = null;
        this.qualifiedColumns = "";
        this.insertColumns = "";
        this.joinSelectColumns = "";
        this.allPlaceholders = "";
        this.insertPlaceholders = "";
        this.session = null;

        // don't use raw SQL statements
        this.rawSql = false;
        this.autoTransaction = true;

        // The session is assigned only after scanning, so scanAnnotations must not use it.
        scanAnnotations(entityClass);
        this.session = session;
    }

    public ColumnInfo getPrimaryKey() {
        return primaryKey;
    }

    public Class getEntityClass() {
        return entityClass;
    }

    public DbSession getSession() {
        return session;
    }

    /** Opens an SQL transaction manually.
     */
    public void beginTransaction() {

        session.beginTransaction();
    }

    /** Closes SQL transaction. On failure the transaction is rolled back.
     */
    public void commit() {

        try {
            session.commit();
        } catch (Throwable e) {

            // A failed commit is rolled back before the error is rethrown as DbWriteException.
            session.rollback();
            throw new DbWriteException(e);
        }
    }

    /** Rolls back SQL transaction.
     */
    public void rollback() {

        session.rollback();
    }
    
    /**
     * Enables or disables automatic transactions. When
     * the auto transaction feature is enabled, every call to
     * <code>insert()</code>, <code>insertAll()</code>, <code>delete()</code>
     * or <code>update()</code> is automatically enclosed into DBMS
     * transaction started at the beginning of method and finished before method exit.
     * <p>Disable automatic transactions when the code
     * inserts / updates / deletes a bunch of data and manages
     * the transaction itself.
     * @param autoTransaction An autocommit mode, <code>true</code> - enabled,
     * <code>false</code> - disabled
     */
    public void setAutoTransaction(boolean autoTransaction) {
        this.autoTransaction = autoTransaction;
    }

    /**
     * Inserts a new record to the table. Note, the record fields declared
     * as <code>returnOnInsert</code> are skipped.
     * <p> If some columns in the current database are declared as NOT NULL,
     * but respective field values are <code>null</code>,
     * the insertion will fail.
     * @param row A record to be inserted to table. The record should
     * contain data of the only one row
     * @throws DbWriteException If the database is not available, some SQL error
     * took place or primary key constraint violation happens
     */
    public void insert(DbRecord row) {

        String sql = "";
        if(autoTransaction) {
            session.beginTransaction();
        }
        try {
            if (rawSql) {

                // Raw SQL mode embeds the values as literals; the other branch uses ? placeholders
                // bound in order of nonAutoColumns().
                sql = buildInsertSql(row, true);
                long key = session.executeInsert(sql);
                setGeneratedKey(key, row, autoIdColumn);
            } else {

                sql = buildInsertSql(row, false);
                session.insert(row, sql, nonAutoColumns(), autoIdColumn);
            }
            if(autoTransaction) {
                session.commit();
            }
        } catch (Throwable e) {

            if(autoTransaction) {
                session.rollback();
            }
            // The values list is rebuilt only for the error message; a failure while formatting it
            // is ignored so the original cause is the one reported.
            String values = "";
            try {
                values = " VALUES("+buildValuesList(row, false)+")";
            } catch (Throwable e1) {}
            throw new DbWriteException("Can't insert data into database! Statement: "+sql+values, e);
        }
    }

    /**
     * Inserts a list of records to the table. The record fields declared
     * as <code>returnOnInsert</code> are skipped.
     * @param records Records to be inserted to table
     * @throws DbWriteException If the database is not available, some SQL error
     * took place or primary key constraint violation occurs
     */
    public void insertAll(List records) {

        // An empty list does nothing, not even opening a transaction.
        if(records.size() > 0) {
            String sql = "";
            if(autoTransaction) {
                session.beginTransaction();
            }
            // In raw mode each row is sent as its own statement; the first failure rolls back and
            // aborts, so later rows are not attempted.
            if(rawSql) {

                String values = "";
                for(Iterator i=records.iterator(); i.hasNext(); ) {

                    DbRecord row = (DbRecord)i.next();

                    try {
                        sql = buildInsertSql(row, true);
                        long key = session.executeInsert(sql);
                        setGeneratedKey(key, row, autoIdColumn);
                    } catch (Throwable e) {

                        if(autoTransaction) {
                            session.rollback();
                        }
                        try {
                            values = " VALUES("+buildValuesList(row, false)+")";
                        } catch (Throwable e1) {}
                        throw new DbWriteException("Can't insert data into database! Statement: "+sql+values, e);
                    }
                }
            } else {
                try {
                    // Prepared mode builds the statement from the first record only, which is
                    // possible because placeholders do not depend on row values.
                    sql = buildInsertSql((DbRecord)records.get(0), false);
                    session.insertAll(records, sql, nonAutoColumns(), autoIdColumn);
                } catch (Throwable e) {

                    if(autoTransaction) {
                        session.rollback();
                    }
                    throw new DbWriteException("Can't insert data into database! Statement: "+sql, e);
                }
            }
            if(autoTransaction) {
                session.commit();
            }
        }
    }

    /** Return new instance of empty record (DbObject) according to database map
     * of this DAO object.
     * @return New empty row to be inserted to the table 
     */
    public DbRecord newInstance() {
        try {
            return (DbRecord)this.entityClass.newInstance();
        } catch (InstantiationException e) {
            throw new ObjectCreateException("Can't create new DbObject "+this.entityClass.getName()+"!", e);
        } catch (IllegalAccessException e) {
            throw new ObjectCreateException("Can't create new DbObject "+this.entityClass.getName()+"!", e);
        }
    }

    /** Works as <i>SELECT * from TABLENAME</i>
     * @return All rows in the table
     */
    public List selectAll() {

        return select(null, false);
    }

    /** Works as
     * <tt>
     * SELECT * from TABLENAME
     * WHERE (FIELD1=[FIELD1]) AND (FIELD2=[FIELD2]) ... AND (FIELDN=[FIELDN])
     * </tt>
     * @param filter An object containing data for "WHERE" clause. Any non-null field
     * of this object is used in the clause.
     * If <code>filter</code> is <code>null</code>, no WHERE clause is generated.
     * @param useOr If <code>true</code>, the logic operator <code>OR</code> is used
     * in the resulted SQL expression, e.g.
     * <tt>WHERE (FIELD1=[FIELD1]) OR (FIELD2=[FIELD2]) ... OR (FIELDN=[FIELDN])</tt>
     * @return List of records matching specified query
     */
    public List select(DbRecord filter, boolean useOr) {

        return selectSorted(filter, useOr, null);
    }

    /**
     * Works as <tt>
     * SELECT * from TABLENAME
     * WHERE (FIELD1=[FIELD1]) AND (FIELD2=[FIELD2]) ... AND (FIELDN=[FIELDN])
     * ORDER BY FieldA [ASC|DESC], FieldB [ASC | DESC] ...
     * </tt>
     * @param filter An object containing data for "WHERE" clause. Any non-null field
     * of this object is used in the clause.
     * If <code>filter</code> is <code>null</code>, no WHERE clause is generated.
     * @param useOr If <code>true</code>, the logic operator <code>OR</code> is used
     * in the resulted SQL expression, e.g. <tt>WHERE (FIELD1=[FIELD1]) OR (FIELD2=[FIELD2]) ...</tt>
     * @param orderSpec An object containing data for "ORDER BY" clause.
     * Any non-null field of its template object is used in the clause, sorted
     * in ascending or descending order.
     * @return List of records matching specified query
     */
    public List selectSorted(DbRecord filter, boolean useOr, OrderSpec orderSpec) {
        return selectSortedLimited(filter, useOr, orderSpec, null);
    }

    public List selectSortedLimited(DbRecord filter, boolean useOr, OrderSpec orderSpec, RowLimit rowLimit) {
        // A null orderSpec is still added to the list; buildOrderClause skips null entries, so
        // this yields no ORDER BY.
        List orderSpecs = new ArrayList();
        orderSpecs.add(orderSpec);
        return queryAll(filter, useOr, orderSpecs, rowLimit);
    }

    public List queryAll(DbRecord filter, boolean useOr, List orderSpecs, RowLimit rowLimit) {

        List result = new ArrayList();
        DbCursor cursor = prepareCursor(filter, useOr, orderSpecs, rowLimit);

        try {
            while(cursor.moveToNext()) {
                DbRecord row = readRow(cursor);
                result.add(row);
            }
        } finally {

            cursor.close();
        }
        return result;
    }

    public DbCursor queryCursor(DbRecord filter, boolean useOr, OrderSpec orderSpec) {
        List orderSpecs = new ArrayList();
        orderSpecs.add(orderSpec);
        return prepareCursor(filter, useOr, orderSpecs, null);
    }

    public DbCursor prepareCursor(DbRecord filter, boolean useOr, List orderSpecs, RowLimit rowLimit) {

        String sql  = "";
        DbCursor cursor = null;
        if (rawSql) {

            sql = buildSelectSql(filter, useOr, null, orderSpecs, rowLimit);
            cursor = session.executeQuery(sql);
        } else {

            List values = new ArrayList();
            sql = buildSelectSql(filter, useOr, values, orderSpecs, rowLimit);
            cursor = session.query(filter, sql, values);
        }

        return cursor;
    }

    /** Works as
     * <i>UPDATE TABLENAME
     * SET FIELD1=DATA1,...FIELD<sub>n</sub>=DATA<sub>n</sub>
     * WHERE KEYFIELD=KEYVALUE</i>
     * where KEYFIELD - a field declared as primary key for database table.
     * @param row An object containing data to be updated in the database.
     * @throws DbWriteException Anything wrong happens, for examle,
     * the database is not available
     * @return Number of updated rows.
     */
    public long update(DbRecord row) {

        return updateMatching(row, null, false, false);
    }

    /** Works as
     * <i>UPDATE TABLENAME
     * SET FIELD1=DATA1,...FIELD<sub>n</sub>=DATA<sub>n</sub> WHERE
     * (KEYFIELD1 = KEYVALUE1) [OR (KEYFIELD2 = KEYVALUE2) ... [OR (KEYFIELD<sub>n</sub> = KEYVALUE<sub>n</sub>)]]
     * </i>
     * @param row An object containing data to be updated in the database. 
     * @param keyRow filter row for WHERE clause
     * @param skipNulls If <code>true</code>, only non-<code>null</code> fields
     * are included with SET keyword, otherwise all fields are included.
     * @param useOr If <code>true</code>, the logic operator <code>OR</code> is used
     * in the resulted SQL expression.
     * @return Number of updated rows
     * @throws DbWriteException Anything wrong happens, for examle,
     * the database is not available.
     */
    public long updateMatching(DbRecord row, DbRecord keyRow, boolean skipNulls, boolean useOr) {

        String sql = "";
        if(autoTransaction) {
            session.beginTransaction();
        }
        try {
            long count;
            if(rawSql) {

                sql = buildUpdateSql(row, keyRow, useOr, null, null, skipNulls);
                count = session.executeUpdate(sql);
            } else {
                List values = new ArrayList();
                List pairs = new ArrayList();
                sql = buildUpdateSql(row, keyRow, useOr, values, pairs, skipNulls);
                if(keyRow==null) {
                    // Without a key row the row itself supplies the primary key value for the
                    // WHERE clause.
                    count = session.update(row, row, sql, values, pairs);
                } else {
                    count = session.update(row, keyRow, sql, values, pairs);
                }
            }
            if(autoTransaction) {
                session.commit();
            }
            return count;
        } catch (Throwable e) {

            if (autoTransaction) {
                session.rollback();
            }

            String values = "";
            boolean isWhere = (keyRow != null);
            try {
                // When keyRow is given, isWhere is true and the primary key is included among the
                // SET columns as well.
                values = " VALUES("+ buildSetClause(row, isWhere, null, skipNulls) +")";
            } catch (Throwable e1) {}
            throw new DbWriteException("Can't update data into database! Statement: "+sql+values, e);
        }
    }

    /** Updates the record identified by its primary key.
     *
     * @param row An object containing data to be updated in the database.
     * @param skipNulls If <code>true</code>, only the fields of <b>row</b>
     * which are not equal to <b>null</b> are updated.
     * @return Number of updated rows
     */
    public long updateFlagged(DbRecord row, boolean skipNulls) {

        return updateMatching(row, null, skipNulls, false);
    }
    
    /**
     * Returns a text listing of the record's fields, columns and values,
     * one per line.
     * @param row A record to be described
     * @return The text listing
     */
    public String describe(DbRecord row) {

        String sep = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        ColumnInfo f = null;
        for(Iterator i = this.columns.iterator(); i.hasNext();) {

            f = (ColumnInfo)i.next();
            sb.append(f.getFieldName());
            sb.append("[");
            sb.append(f.getColumnName());
            sb.append("] = ");
            sb.append(formatValue(f, row));
            sb.append(sep);
        }
        return sb.toString();
    }

    /**
     * A key of -1 means no generated key is available and the row is left untouched; the same
     * applies when the table has no returnOnInsert column.
     */
    public final void setGeneratedKey(long key, Object row, ColumnInfo f) {
        if(key != -1 && f != null) {
            
            Field field = f.getField();
            try {
                Class type = field.getType();
                if(type == Long.class || type == long.class) {
                    field.set(row, new Long(key));
                } else {
                    // Any field type other than long or Long is assumed to accept an int; a key
                    // above Integer.MAX_VALUE is truncated by the cast.
                    field.set(row, (int)key);
                }
            } catch (IllegalArgumentException e) {
                throw new FieldSetException("Can't set field value for field "+field.getName()+"!", e);
            } catch (IllegalAccessException e) {
                throw new FieldSetException("Can't set field value for field "+field.getName()+"!", e);
            }
        }
    }

    /**
     * Creates new empty object for current class and fills it's fields with
     * data from cursor current row
     * @param cursor An object returned as a result of query execution
     * @return A new object filled with data from current cursor row
     */
    public DbRecord readRow(DbCursor cursor) {

        int col = 0;
        try {

            DbRecord row = (DbRecord)this.entityClass.newInstance();

            Field field = null;
            // Cursor column indexes follow the order of this.columns and then this.joins, which is
            // the same order used to build qualifiedColumns and joinSelectColumns in
            // scanAnnotations; changing either order breaks the mapping.
            for(Iterator i = this.columns.iterator(); i.hasNext(); col++) {
                field = ((ColumnInfo)i.next()).getField();
                setFieldFromCursor(row, field, cursor, col);
            }
            // The col counter keeps running from the last plain column, so join values are read
            // after all table columns.
            for(Iterator i = this.joins.iterator(); i.hasNext(); col++) {
                field = ((ColumnInfo)i.next()).getField();
                setFieldFromCursor(row, field, cursor, col);
            }
            return row;
        } catch (IllegalAccessException e) {
            throw new ObjectCreateException("Can't create new DbObject "+this.entityClass.getName()+"!", e);
        } catch (InstantiationException e) {
            throw new ObjectCreateException("Can't create new DbObject "+this.entityClass.getName()+"!", e);
        }
    }

    public final void setFieldFromCursor(DbRecord row, Field field, DbCursor cursor, int col) {

        try {

            Class type = field.getType();
            if(type == int.class) {
                field.setInt(row, cursor.getInt(col));
            } else if (type == Integer.class) {

                // For wrapper types a SQL NULL leaves the field at its Java default (null);
                // primitive types are set from the cursor unconditionally.
                if (!cursor.isNull(col)) {
                    field.set(row, cursor.getInt(col));
                }
            } else if (type == long.class) {
                field.setLong(row, cursor.getLong(col));
            } else if (type == Long.class) {

                if (!cursor.isNull(col)) {
                    field.set(row, cursor.getLong(col));
                }
            } else if (type == short.class) {
                field.setShort(row, cursor.getShort(col));
            } else if (type == Short.class) {

                if (!cursor.isNull(col)) {
                    field.set(row, cursor.getShort(col));
                }
            } else if (type == double.class || type == float.class) {
                field.set(row, type == float.class ? (Object) Float.valueOf((float) cursor.getDouble(col)) : (Object) Double.valueOf(cursor.getDouble(col)));
            } else if (type == Double.class || type == Float.class) {

                if (!cursor.isNull(col)) {
                    field.set(row, type == Float.class ? (Object) Float.valueOf((float) cursor.getDouble(col)) : (Object) Double.valueOf(cursor.getDouble(col)));
                }
            } else if (type == String.class) {

                if (!cursor.isNull(col)) {
                    field.set(row, cursor.getString(col));
                }
            } else if (type == Date.class) {

                if (cursor.isNull(col)) {
                    return;
                }
                // In raw SQL mode dates are stored as text by formatValue, so they are parsed back
                // with the same dateFormat pattern; a mismatch throws ParseException wrapped in
                // FieldSetException.
                if (rawSql) {
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                    Date d = sdf.parse(cursor.getString(col));
                    field.set(row, d);
                } else {

                    field.set(row, cursor.getDate(col));
                }
            } else if (type == byte[].class) {

                if(cursor.isNull(col)) {
                    return;
                } else {
                    field.set(row, cursor.getBytes(col));
                }
            } else if (type == boolean.class) {

                // Booleans are stored as integers, 1 or 0 by formatValue; any non-zero value reads
                // back as true.
                field.set(row, (cursor.getInt(col) != 0));
            } else if (type == Boolean.class) {
                if(cursor.isNull(col)) {
                    return;
                } else {

                    field.set(row, (cursor.getInt(col) != 0));
                }
            }
        } catch (IllegalArgumentException e) {
            throw new FieldSetException("Can't set field value for field "+field.getName()+"!", e);
        } catch (IllegalAccessException e) {
            throw new FieldSetException("Can't set field value for field "+field.getName()+"!", e);
        } catch (ParseException e) {
            throw new FieldSetException("Can't set field value for field "+field.getName()+"!", e);
        }
    }
    
    /**
     * Removes the row with the primary key of the given record as
     * <tt>DELETE FROM [TABLENAME] WHERE KEYFIELD = KEYVALUE</tt>
     * @param row A record whose primary key identifies the row to remove
     * @return Number of rows deleted
     */
    public long delete(DbRecord row) {

        return deleteMatching(row, null, false);
    }

    /**
     * Removes rows from the table as
     * <tt>DELETE FROM [TABLENAME] WHERE (FIELD1 = DATA1) AND (FIELD2 = DATA2) ...</tt>
     * @param row A record whose primary key is used for WHERE expression
     * when <code>keyRow</code> is <code>null</code>
     * @param keyRow An object containing data for "WHERE" SQL clause. Any record field
     * which has non-null value is used for WHERE expression
     * @param useOr If true, the OR logic is used in the WHERE clause
     * @return Number of rows deleted
     */
    public long deleteMatching(DbRecord row, DbRecord keyRow, boolean useOr) {

        String sql = "";

        if(autoTransaction) {
            session.beginTransaction();
        }
        try {
            long count;
            if(rawSql) {

                sql = buildDeleteSql(row, keyRow, useOr, null);
                count = session.executeDelete(sql);
            } else {
                List values = new ArrayList();
                sql = buildDeleteSql(row, keyRow, useOr, values);
                if (keyRow == null) {
                    count = session.delete(row, sql, values);
                } else {
                    count = session.delete(keyRow, sql, values);
                }
            }
            if (autoTransaction) {
                session.commit();
            }
            return count;
        } catch (Throwable e) {

            if(autoTransaction) {
                session.rollback();
            }
            throw new DbWriteException("Can't delete data from database! Statement: "+sql, e);
        }
    }

    public long deleteRow(DbRecord row, boolean useOr) {

        // The same record serves as both row and key row, so every non-null field becomes a
        // condition rather than just the primary key.
        return deleteMatching(row, row, useOr);
    }

    /**
     * Reads the table name and the column and join definitions from the
     * annotations of the entity class and its fields
     * @param entityClass An entity class
     */
    @SuppressWarnings("unchecked")
    public final void scanAnnotations(Class entityClass) {

        Field[] fields = collectFields(entityClass);
        Field field = null;
        Column element = null;
        ForeignKey join = null;
        Annotation[] annotations = null;
        ColumnInfo info = null;
        StringBuilder qualifiedColumns = new StringBuilder();
        StringBuilder insertColumns = new StringBuilder();
        StringBuilder joinColumns = new StringBuilder();
        StringBuilder allPlaceholders = new StringBuilder();
        StringBuilder insertPlaceholders = new StringBuilder();

        this.entityClass = entityClass;
        this.columnCount = 0;
        this.tableName = readTableName(entityClass);
        
        for(int i = 0, count = fields.length; i < count; i++) {
            field = fields[i];
            
            annotations = field.getAnnotations();
            for (int j = 0, k = annotations.length; j<k; j++) {
                if (annotations[j] instanceof ForeignKey) {
                        
                    join = (ForeignKey) annotations[j];
                    info = new ColumnInfo();
                    field.setAccessible(true);
                    info.setField(field);
                    info.setFieldName(field.getName());
                    info.setColumnName(join.joinFieldName());
                    info.setForeign(true);
                    info.setForeignTable(readTableName(join.foreignTableClass()));
                    info.setForeignKeyName(findPrimaryKeyName(join.foreignTableClass()));
                    info.setForeignSelectField(join.foreignSelectFieldName());
                    info.setJoinType(join.joinType());

                    if (joinColumns.length() > 0) {
                        joinColumns.append(",");
                    }
                    joinColumns.append(info.getForeignTable());
                    joinColumns.append(".");
                    joinColumns.append(info.getForeignSelectField());
                    this.joins.add(info);
                } else if (annotations[j] instanceof Column) {
                    
                    info = new ColumnInfo();
                    field.setAccessible(true);
                    info.setField(field);
                    info.setFieldName(field.getName());
                    element = (Column) annotations[j];
                    info.setColumnName(element.name());
                    info.setPrimaryKey(element.isPrimaryKey());
                    // If several fields are marked as primary key, the last one scanned becomes
                    // the primary key.
                    if(info.isPrimaryKey()) {
                        primaryKey = info;
                    }
                    this.columns.add(info);

                    // A returnOnInsert column is left out of the INSERT column and placeholder
                    // lists; if several are declared, the last one wins.
                    if(element.returnOnInsert()) {
                            this.autoIdColumn = info;
                    } else {

                        if(insertColumns.length() > 0) {

                            insertColumns.append(",");
                            insertPlaceholders.append(",");
                        }
                        insertColumns.append(info.getColumnName());
                        insertPlaceholders.append("?");
                    }
                    this.columnCount = this.columnCount + 1;

                    if(qualifiedColumns.length() > 0) {
                        qualifiedColumns.append(",");
                        allPlaceholders.append(",");
                    }
                    qualifiedColumns.append(this.tableName);
                    qualifiedColumns.append(".");
                    qualifiedColumns.append(info.getColumnName());
                    allPlaceholders.append("?");
                }
            }
        }

        this.insertColumns = insertColumns.toString();
        this.qualifiedColumns = qualifiedColumns.toString();
        // The leading comma lets joinSelectColumns be appended directly after qualifiedColumns in
        // the SELECT list.
        if(joinColumns.length() > 0) {
            this.joinSelectColumns = ","+joinColumns.toString();
        }

        this.insertPlaceholders = insertPlaceholders.toString();
        this.allPlaceholders = allPlaceholders.toString();

        // A class with a table but no Column field is rejected, since every statement needs at
        // least one column.
        if(this.columns.size() == 0) {
            throw new MetadataException("No annotation "+Column.class.getSimpleName()+" found in class "+entityClass.getName());
        }
    }

    /** Finds table name in an annotation of the entity class
     * @param entityClass An entity class
     * @return The table name specified in the annotation {@link Table}
     */
    public final String readTableName(Class entityClass) {

        String tableName = null;
        for (Annotation a: entityClass.getAnnotations()) {

            if (a instanceof Table) {

                Table t = (Table) a;
                tableName = t.name();
                break;
            }
        }
        if (tableName == null) {
            throw new MetadataException("The annotation ATable not found in class "+entityClass.getName());
        }
        return tableName;
    }

    /** Finds a primary key name in an annotation of a class
     * @param entityClass An entity class
     * @return The primary key name specified in the annotation {@link Column}
     */
    public final String findPrimaryKeyName(Class entityClass) {

        Column ac = null;
        
        for(Field field : collectFields(entityClass)) {
            for (Annotation a: field.getAnnotations()) {

                if (a instanceof Column) {
                    ac = (Column) a;
                    if (ac.isPrimaryKey()) {
                        return ac.name();
                    }
                }
            }
        }

        throw new MetadataException("The class "+entityClass.getName()+" does not have a primary key field!");
    }

    // dialect flags: 0x10 TOP N PERCENT, 2 LIMIT n OFFSET m, 4 LIMIT m,n, 1 LIMIT n, 8 TOP n
    public final String buildLimitClause(RowLimit limit, int dialect) {
        // A zero dialect means no limit syntax at all, and the limit is dropped silently instead
        // of rejected.
        if(limit == null || dialect == 0) {
            return "";
        }
        if((dialect & 0x10) == 0) {
            if(limit.isPercent()) {
                throw new UnsupportedOperationException("The database does not support \"TOP N PERCENT\" clause!");
            }
        }
        // Offsets are only expressible through the two LIMIT forms; TOP and plain LIMIT n must
        // reject them.
        if((dialect & 2) == 0
                && (dialect & 4) == 0
                && limit.getOffset() > 0) {

            throw new UnsupportedOperationException("The database does not support \"OFFSET\" clause!");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        int flag = dialect & 2;
        if(flag != 0) {
            sb.append(String.format("LIMIT %d OFFSET %d", limit.getCount(), limit.getOffset()));
        } else {
            flag = dialect & 4;
            if(flag != 0) {
                sb.append(String.format("LIMIT %d,%d", limit.getOffset(), limit.getCount()));
            } else {
                flag = dialect & 0x10;
                if(flag != 0) {
                    sb.append(String.format("TOP %d %s", limit.getCount(), (limit.isPercent() ? "PERCENT" : "")));
                } else {
                    flag = dialect & 1;
                    if(flag != 0) {
                        sb.append(String.format("LIMIT %d", limit.getCount()));
                    } else {
                        flag = dialect & 8;
                        if(flag != 0) {
                            sb.append(String.format("TOP %d", limit.getCount()));
                        }
                    }
                }
            }
        }
        sb.append(" ");
        return sb.toString();
    }

    public final String buildSetClause(DbRecord row, boolean whereClause, List columns, boolean skipNulls) {

        StringBuilder sb = new StringBuilder();
        Field field = null;
        ColumnInfo f = null;
        Object value = null;
        for(Iterator i = this.columns.iterator(); i.hasNext();) {

            f = (ColumnInfo)i.next();
            // Without a separate key row the primary key is both the filter and unchanged, so it
            // is left out of SET; with a key row it is updated like any other column.
            if(whereClause==false && f.isPrimaryKey()) {
                continue;
            } else if(skipNulls) {
                field = f.getField();
                try {
                    value = field.get(row);
                } catch (IllegalArgumentException e) {
                    throw new FieldGetException("Can't get field value for field "+field.getName()+"!", e);
                } catch (IllegalAccessException e) {
                    throw new FieldGetException("Can't get field value for field "+field.getName()+"!", e);
                }
                if(value == null) {
                    continue;
                }
            }
            if(sb.length() > 0) {
                sb.append(",");
            }
            sb.append(f.getColumnName());
            sb.append("=");
            
            // A null list means literal values are inlined; otherwise each column gets a ? and is
            // appended to the list in the same order, for binding.
            if(columns == null) {

                sb.append(formatValue(f, row));
            } else {

                sb.append("?");
                columns.add(f);
            }
        }
        return sb.toString();
    }

    /**
     * boundColumns collects the columns bound to ? placeholders, in placeholder order; null means
     * inline literals.
     */
    public final String buildWhereClause(DbRecord row, DbRecord keyRow, boolean useOr, List boundColumns) {

        StringBuilder sb = new StringBuilder();

        // With no key row the filter is the primary key of row; if row is null, no WHERE is added
        // and the statement affects every row. A table without a primary key can't pick out the
        // row, so the statement is refused.
        if(keyRow == null) {

            if(row != null && primaryKey == null) {
                throw new MetadataException("The class "+entityClass.getName()+" does not have a primary key field!");
            }
            if(row != null && primaryKey != null) {
                sb.append(" WHERE ");
                sb.append(primaryKey.getColumnName());
                sb.append("=");
                if(boundColumns == null) {
                    String value = formatValue(primaryKey, row);
                    sb.append(value);
                } else {
                    sb.append("?");
                    boundColumns.add(primaryKey);
                }
            }
        } else {
            
            ColumnInfo f = null;
            Field field = null;
            Object value = null;
            // Only non-null fields of keyRow become conditions; a key row with every field null
            // produces no WHERE clause at all, so a delete or update then hits the whole table.
            boolean emptyFilter = true;
            // Join fields are never used as filter conditions, only this table's own columns.
            for(Iterator i = this.columns.iterator(); i.hasNext();) {

                f = (ColumnInfo)i.next();
                field = f.getField();
                try {
                    value = field.get(keyRow);
                    if(value != null) {

                        if(emptyFilter) {
                            emptyFilter = false;
                            sb.append(" WHERE ");
                        } else if(useOr) {
                                sb.append(" OR ");
                        } else {
                                sb.append(" AND ");
                        }

                        sb.append("(");
                        sb.append(f.getColumnName());
                        sb.append("=");
                        if(boundColumns == null) {
                            sb.append(formatValue(f, keyRow));
                        } else {
                            sb.append("?");
                            boundColumns.add(f);
                        }
                        sb.append(")");	
                    }
                } catch (Exception e) {
                    throw new FieldGetException("Can't get field value from field: "+field.getName(), e);
                }
            }
        }
        return sb.toString();
    }

    public final String buildInsertSql(DbRecord row, boolean inlineValues) {

        StringBuilder sb = new StringBuilder();

        sb.append("INSERT INTO ").append(this.tableName).append(" (");
        sb.append(this.insertColumns);
        sb.append(") VALUES (");
        if(inlineValues) {
            sb.append(buildValuesList(row, false));
        } else {
            sb.append(this.insertPlaceholders);
        }
        sb.append(")");

        return sb.toString();
    }

    public final String buildJoinClause() {

        ColumnInfo column = null;
        StringBuilder sb = new StringBuilder();
        int joinType = 0;

        for(Iterator i=this.joins.iterator(); i.hasNext();) {

            column = (ColumnInfo)i.next();
            joinType = column.getJoinType();
            // Join type 0 is INNER, 1 FULL, 3 OUTER; 2 and any other value fall through to LEFT
            // JOIN.
            switch (joinType) {
                case 0:
                    sb.append(" INNER JOIN ");
                    break;
                case 1:
                    sb.append(" FULL JOIN ");
                    break;
                case 3:
                    sb.append(" OUTER JOIN ");
                    break;
                default:
                    sb.append(" LEFT JOIN ");
            }

            sb.append(column.getForeignTable());
            sb.append(" ON (");
            sb.append(column.getForeignTable());
            sb.append(".");
            // The join condition compares the foreign table's joinFieldName column with this
            // table's column named after the foreign table's primary key.
            sb.append(column.getColumnName());
            sb.append(" = ");
            sb.append(this.tableName);
            sb.append(".");
            sb.append(column.getForeignKeyName());
            sb.append(") ");
        }
        return sb.toString();
    }

    public final String buildSelectSql(DbRecord filter, boolean useOr, List values, List orderSpecs, RowLimit limit) {

        StringBuilder sb = new StringBuilder();
        int dialect = session.getLimitSyntax();
        boolean useTop = false;
        sb.append("SELECT ");

        // TOP clauses go right after SELECT, the others at the end
        if((dialect & 8) != 0 || (dialect & 0x10) != 0) {
            sb.append(buildLimitClause(limit, dialect));
            useTop = true;
        }
        sb.append(this.qualifiedColumns);
        sb.append(this.joinSelectColumns);
        sb.append(" FROM ");
        sb.append(this.tableName);
        sb.append(buildJoinClause());
        // filter is passed as both row and key row, so a null filter gives no WHERE clause and a
        // non-null one filters on its non-null fields.
        sb.append(buildWhereClause(filter, filter, useOr, values));
        sb.append(buildOrderClause(orderSpecs));
        if(! useTop) {
            sb.append(buildLimitClause(limit, dialect));
        }
        return sb.toString();
    }

    public final String buildUpdateSql(DbRecord row, DbRecord keyRow, boolean useOr, List columns, List condition, boolean skipNulls) {

        StringBuilder sb = new StringBuilder();

        sb.append("UPDATE ");
        sb.append(this.tableName);
        sb.append(" SET ");
        sb.append(buildSetClause(row, (keyRow != null), columns, skipNulls));
        sb.append(buildWhereClause(row, keyRow, useOr, condition));

        return sb.toString();
    }

    public final String buildDeleteSql(DbRecord row, DbRecord keyRow, boolean useOr, List boundColumns) {

        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ");
        sb.append(this.tableName);
        sb.append(buildWhereClause(row, keyRow, useOr, boundColumns));
        return sb.toString();
    }

    public final String buildCountSql(DbRecord row, boolean useOr, List boundColumns) {

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(*) AS COUNT FROM ");
        sb.append(this.tableName);
        sb.append(buildWhereClause(row, row, useOr, boundColumns));
        return sb.toString();
    }

    /**
     * Counts the rows matching the filter. If the filter is <code>null</code>,
     * it works as select count(*) from MYTABLE; in other case it works as
     * select count(*) FROM MYTABLE WHERE [CONDITION]
     * @param filter An object containing data for "WHERE" clause
     * @return The number of matching rows, 0 if the query returns no row
     */
    public long count(DbRecord filter) {

        return countWhere(filter, false);
    }
    
    public long countWhere(DbRecord filter, boolean useOr) {
        
        String sql  = "";
        DbCursor cursor = null;
        long value = 0;
        if(rawSql) {

            sql = buildCountSql(filter, useOr, null);
            cursor = session.executeQuery(sql);
        } else {
            List values = new ArrayList();
            sql = buildCountSql(filter, useOr, values);
            cursor = session.query(filter, sql, values);
        }
        try {
            // An empty result gives a count of 0.
            if(cursor.moveToNext()) {
                value = cursor.getLong(0);
            }
        } finally {
            
            cursor.close();
        }
        return value;
    }

    public final List nonAutoColumns() {

        List lst = new ArrayList();
        ColumnInfo f = null;
        for(Iterator i=columns.iterator(); i.hasNext();) {

            f = (ColumnInfo)i.next();
            if(f != autoIdColumn) {
                lst.add(f);
            }
        }
        return lst;
    }
    
    public final String buildValuesList(DbRecord row, boolean includeAutoColumns) {

        StringBuilder sb = new StringBuilder();
        ColumnInfo f = null;
        for(Iterator i = this.columns.iterator(); i.hasNext();) {

            f = (ColumnInfo)i.next();
            if(includeAutoColumns || f != autoIdColumn) {
                
                String value = formatValue(f, row);
                if(sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(value);
            }
        }
        return sb.toString();
    }

    public final String formatValue(ColumnInfo f, DbRecord row) {

        // A null field value is rendered as the SQL keyword NULL, unquoted.
        String value = "NULL";
        try {
            Field field = f.getField();
            Class type = field.getType();
            Object data = field.get(row);
            if(data == null) {
                return value;
            }

            if(type == int.class || type == Integer.class) {
                value = ((Integer)data).toString();
            } else if (type == long.class || type == Long.class) {
                value = ((Long)data).toString();
            } else if (type == short.class || type == Short.class) {
                value = ((Short)data).toString();
            } else if (type == double.class || type == Double.class) {
                // The decimal separator is forced to '.' so the literal does not depend on the
                // default locale, where e.g. 1.5 could be printed as 1,5.
                DecimalFormat df = new DecimalFormat("");
                DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                df.setDecimalFormatSymbols(symbols);
                value = df.format((Double)data);
            } else if (type == float.class || type == Float.class) {
                DecimalFormat df = new DecimalFormat("");
                DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                df.setDecimalFormatSymbols(symbols);
                value = df.format((Float)data);
            } else if (type == String.class) {
                String s = (String)data;
                // Single quotes are doubled so the string can be embedded as a SQL literal;
                // O'Brien becomes 'O''Brien'.
                value = s.replaceAll("'", "''");
                value = "'"+value+"'";
            } else if(type == Date.class) {
                Date d = (Date)data;
                // The doubled single quotes in the pattern are SimpleDateFormat's escape for a
                // literal quote, so the result is wrapped in quotes, e.g. '2020-01-02
                // 03:04:05.006'.
                value = new SimpleDateFormat("''"+dateFormat+"''").format(d);
            } else if (type == boolean.class || type == Boolean.class) {
                // Booleans become 1 or 0, matching how setFieldFromCursor reads them back.
                value = (((Boolean)data).booleanValue() ? "1" : "0");
            }
        } catch (Exception e) {
            
            throw new FieldGetException("Can't get field value from field: "+f.getFieldName(), e);
        }
        return value;
    }

    public final String buildOrderClause(List order) {

        StringBuilder sb = new StringBuilder();
        ColumnInfo f = null;
        Field field = null;
        Object value = null;
        OrderSpec spec = null;

        if(order == null) {
            return "";
        }

        for(Iterator i = order.iterator(); i.hasNext();) {

            spec = (OrderSpec)i.next();
            // Null specs and specs without a template are skipped, so a list of only nulls yields
            // an empty clause.
            if(spec == null || spec.getTemplate() == null) {
                continue;
            }

            // Only the first non-null field of each template is used, so one OrderSpec contributes
            // at most one ORDER BY column.
            for(Iterator j=this.columns.iterator(); j.hasNext();) {

                f = (ColumnInfo)j.next();
                field = f.getField();
                try {
                    value = field.get(spec.getTemplate());
                } catch (IllegalArgumentException e) {
                    throw new FieldGetException("Can't get field value for field "+field.getName()+"!", e);
                } catch (IllegalAccessException e) {
                    throw new FieldGetException("Can't get field value for field "+field.getName()+"!", e);
                }
                if(value != null) {
                    if(sb.length() > 0) {
                        sb.append(",");
                    } else {
                        sb.append(" ORDER BY");
                    }
                    sb.append(" ");
                    sb.append(f.getColumnName());
                    if(spec.isAscending()) {
                        sb.append(" ASC");
                    } else {
                        sb.append(" DESC");
                    }
                    break;
                }
            }
        }

        return sb.toString();
    }

    public String getTableName() {

        return this.tableName;
    }
    
    /**
     * Walks up the superclass chain while each class is a DbRecord, so inherited annotated fields
     * are picked up; fields of the subclass come first, then its parents.
     */
    public final Field[] collectFields(Class entityClass) {
        ArrayList<Field> fields = new ArrayList<>();
        // A class that does not implement DbRecord yields no fields at all, which later makes
        // scanAnnotations throw MetadataException.
        while (entityClass != null && DbRecord.class.isAssignableFrom(entityClass)) {
            for (Field f : entityClass.getDeclaredFields()) {
                fields.add(f);
            }
            entityClass=entityClass.getSuperclass();
        }
        return fields.toArray(new Field[0]);
    }

    // The names the callers use for the methods above

    public List selectAll(DbRecord filter, boolean useOr) {
        return select(filter, useOr);
    }

    public List list(DbRecord filter, boolean useOr) {
        return select(filter, useOr);
    }

    public List query(DbRecord filter, boolean useOr, OrderSpec orderSpec, RowLimit rowLimit) {
        return selectSortedLimited(filter, useOr, orderSpec, rowLimit);
    }

    public long update(DbRecord row, DbRecord keyRow, boolean skipNulls, boolean useOr) {
        return updateMatching(row, keyRow, skipNulls, useOr);
    }

    public long delete(DbRecord row, DbRecord keyRow, boolean useOr) {
        return deleteMatching(row, keyRow, useOr);
    }
}
