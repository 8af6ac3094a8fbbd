/*
 * Implements DbSession over one SQLiteDatabase. Each write compiles its SQL into a statement,
 * binds the values of the DbRecord fields that the ColumnInfo list names, runs it and closes the
 * statement in a finally block. insert and insertAll copy the generated row id back into the
 * autoId field. query binds its filter inside a cursor factory, so the parameters are set before
 * the cursor runs. Transactions go beginTransaction, then either commit or rollback.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * DbSession over an Android SQLite database. Dates are stored as text in DbCursor.DATE_FORMAT,
 * booleans as 0/1, Float and Double as REAL and byte[] as BLOB; filters bind the same forms, so
 * equality filters match what the writes stored.
 */
public class SqlConnectionImpl implements DbSession {

    private final SQLiteDatabase db;

    public SqlConnectionImpl(SQLiteDatabase db) {
        this.db = db;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    @Override
    public void beginTransaction() {
        db.beginTransaction();
    }

    @Override
    public void commit() {
        // Marking success before endTransaction makes the changes permanent; endTransaction
        // without that mark rolls the transaction back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /** TableDao also calls this after a failed commit, when the transaction may be over already. */
    @Override
    public void rollback() {
        // With this check, a rollback after commit has already ended the transaction does nothing.
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }

    @Override
    public void execute(String sql) {
        db.execSQL(sql);
    }

    @Override
    public void insert(DbRecord row, String sql, List columns, ColumnInfo autoId) {
        // The statement is closed in finally, so it is released even when binding or the insert
        // throws.
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            insertRow(statement, row, columns, autoId);
        } finally {
            statement.close();
        }
    }

    @Override
    public void insertAll(List rows, String sql, List columns, ColumnInfo autoId) {
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for (Iterator i = rows.iterator(); i.hasNext();) {
                // One compiled statement serves every row, so the SQL is compiled once per batch;
                // the bindings are cleared so each row starts empty before its columns are bound.
                statement.clearBindings();
                insertRow(statement, (DbRecord) i.next(), columns, autoId);
            }
        } finally {
            statement.close();
        }
    }

    private void insertRow(SQLiteStatement statement, DbRecord row, List columns, ColumnInfo autoId) {
        bindColumns(statement, 1, row, columns);
        // executeInsert returns the new row's id, or -1 when no row was inserted.
        long key = statement.executeInsert();
        if (key == -1) {
            throw new DbWriteException("Insert failed: " + statement, null);
        }
        if (autoId != null) {
            Field field = autoId.getField();
            try {
                if (field.getType() == Long.class || field.getType() == long.class) {
                    field.set(row, Long.valueOf(key));
                } else {
                    // A field that is not Long gets the id as an Integer; the int cast keeps only
                    // the low 32 bits of the key.
                    field.set(row, Integer.valueOf((int) key));
                }
            } catch (IllegalAccessException e) {
                throw new FieldSetException("Can't set field value for field " + field.getName() + "!", e);
            }
        }
    }

    @Override
    public long update(DbRecord row, DbRecord keyRow, String sql, List setColumns, List whereColumns) {
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            // The placeholders are numbered in one sequence: with 3 set columns and 1 key column,
            // the values bind at 1, 2 and 3, and the key binds at 4. The ? marks in sql must
            // follow the same order.
            int next = bindColumns(statement, 1, row, setColumns);
            bindColumns(statement, next, keyRow, whereColumns);
            // Returns the number of rows changed.
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    @Override
    public long delete(DbRecord keyRow, String sql, List columns) {
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            bindColumns(statement, 1, keyRow, columns);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    @Override
    public DbCursor query(final DbRecord filter, String sql, final List columns) {
        // The selection arguments are null because the factory binds the filter directly on the
        // SQLiteQuery. This keeps each value's type (integer, real, blob) instead of passing every
        // value as a string.
        Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bindColumns(query, 1, filter, columns);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
        return new DbCursor(cursor);
    }

    @Override
    public long executeInsert(String sql) {
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            // Runs SQL with no bound values; the result is the new row id, or -1.
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    @Override
    public DbCursor executeQuery(String sql) {
        return new DbCursor(db.rawQuery(sql, null));
    }

    @Override
    public long executeUpdate(String sql) {
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    @Override
    public long executeDelete(String sql) {
        // executeUpdateDelete counts the rows affected by UPDATE and by DELETE alike, so both
        // share one path.
        return executeUpdate(sql);
    }

    @Override
    public int getLimitSyntax() {
        return 2;
    }

    /** Binds the columns' field values of row from the given index on; returns the next index. */
    private static int bindColumns(SQLiteProgram program, int index, DbRecord row, List columns) {
        if (columns == null) {
            // A null column list binds nothing and returns the index it was given, so a later bind
            // continues from the same place.
            return index;
        }
        // The index goes up once per column, so the returned value is one past the last bound
        // position: starting at 1 with 2 columns returns 3.
        for (Iterator i = columns.iterator(); i.hasNext(); index++) {
            Field field = ((ColumnInfo) i.next()).getField();
            try {
                bindValue(program, index, field.get(row));
            } catch (IllegalAccessException e) {
                throw new FieldGetException("Can't get field value from field: " + field.getName(), e);
            }
        }
        return index;
    }

    public static void bindValue(SQLiteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Float || value instanceof Double) {
            program.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            // Any other Number, such as Integer, Long or Short, binds as an integer.
            program.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            program.bindLong(index, ((Boolean) value).booleanValue() ? 1L : 0L);
        } else if (value instanceof Date) {
            // A new SimpleDateFormat is made on each call because SimpleDateFormat is not
            // thread-safe to share. It formats in the default time zone.
            program.bindString(index, new SimpleDateFormat(DbCursor.DATE_FORMAT).format((Date) value));
        } else if (value instanceof byte[]) {
            program.bindBlob(index, (byte[]) value);
        } else {
            // Any remaining type binds as the text of its toString.
            program.bindString(index, value.toString());
        }
    }
}
