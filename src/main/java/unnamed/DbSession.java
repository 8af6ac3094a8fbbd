package unnamed;

import java.util.List;

/**
 * The database connection that TableDao runs its statements on. Values are bound from the record
 * fields listed in the columns, in the order of the ? placeholders.
 */
public interface DbSession {

    void beginTransaction();

    void commit();

    void rollback();

    void execute(String sql);

    /** Runs the insert and stores the new row id into the autoId field of the row, if any. */
    void insert(DbRecord row, String sql, List columns, ColumnInfo autoId);

    /**
     * Same as insert for each row of the list, with one statement.
     */
    void insertAll(List rows, String sql, List columns, ColumnInfo autoId);

    /** Binds setColumns from row, then whereColumns from keyRow. */
    long update(DbRecord row, DbRecord keyRow, String sql, List setColumns, List whereColumns);

    /**
     * Binds the listed columns from keyRow into the WHERE placeholders.
     */
    long delete(DbRecord keyRow, String sql, List columns);

    /**
     * The filter record supplies the WHERE values, bound in column order. The caller closes the
     * returned cursor.
     */
    DbCursor query(DbRecord filter, String sql, List columns);

    long executeInsert(String sql);

    DbCursor executeQuery(String sql);

    long executeUpdate(String sql);

    long executeDelete(String sql);

    /** The LIMIT form TableDao writes: 2 = LIMIT n OFFSET m. */
    int getLimitSyntax();
}
