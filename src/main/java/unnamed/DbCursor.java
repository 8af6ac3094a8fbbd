/*
 * Wraps an Android Cursor so that callers read rows by column index: moveToNext advances to a row
 * before any getter is used, and close releases the cursor when done. The getters pass straight
 * through to the same column, with getBytes reading the blob. getDate turns stored text back into
 * a Date.
 */
package unnamed;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The rows of a query; dates are read back from the text form that SqlConnectionImpl writes.
 */
public class DbCursor {

    /**
     * Millisecond-precision pattern; text lacking the seconds or milliseconds part fails to parse
     * and becomes an IllegalArgumentException in getDate.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private final Cursor cursor;

    public DbCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public void close() {
        cursor.close();
    }

    public boolean isNull(int column) {
        return cursor.isNull(column);
    }

    public int getInt(int column) {
        return cursor.getInt(column);
    }

    public long getLong(int column) {
        return cursor.getLong(column);
    }

    public short getShort(int column) {
        return cursor.getShort(column);
    }

    public double getDouble(int column) {
        return cursor.getDouble(column);
    }

    public String getString(int column) {
        return cursor.getString(column);
    }

    public byte[] getBytes(int column) {
        return cursor.getBlob(column);
    }

    /** A text that is no date of that form throws IllegalArgumentException. */
    public Date getDate(int column) {
        // Checked first because a null column would otherwise hand null text to the parser.
        if (cursor.isNull(column)) {
            return null;
        }
        String text = cursor.getString(column);
        try {
            // A fresh formatter per call, since SimpleDateFormat holds parse state and is not
            // thread-safe; the text is read in the default time zone.
            return new SimpleDateFormat(DATE_FORMAT).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + text, e);
        }
    }
}
