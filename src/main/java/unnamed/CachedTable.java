package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * All rows of a small table, read once and kept in memory; changes are written through to the
 * table first. Rows are told apart by their primary key.
 */
public class CachedTable {

    public final TableDao dao;
    private final List rows;

    public CachedTable(TableDao dao) {
        this.dao = dao;
        // Every row is loaded once here; later reads never go back to the table.
        this.rows = new ArrayList(dao.selectAll());
    }

    private Object keyOf(DbRecord record) {
        try {
            // The primary key field is read by reflection. Keys compare with Objects.equals, so
            // two null keys match.
            return dao.getPrimaryKey().getField().get(record);
        } catch (IllegalAccessException e) {
            throw new FieldGetException("Can't get the key of " + record, e);
        }
    }

    private int indexOf(DbRecord record) {
        Object key = keyOf(record);
        // This is a linear scan, which suits small tables only. The first row with an equal key
        // wins.
        for (int i = 0; i < rows.size(); i++) {
            if (Objects.equals(keyOf((DbRecord) rows.get(i)), key)) {
                return i;
            }
        }
        return -1;
    }

    /** The kept row with the record's key, or null. */
    public synchronized DbRecord find(DbRecord record) {
        int index = indexOf(record);
        return index < 0 ? null : (DbRecord) rows.get(index);
    }

    /** The kept rows the comparator finds equal to the record. */
    public synchronized List findAll(DbRecord record, Comparator comparator) {
        List result = new ArrayList();
        for (Object row : rows) {
            if (comparator.compare(row, record) == 0) {
                result.add(row);
            }
        }
        return result;
    }

    public synchronized void add(DbRecord record) {
        // The table is written first, so a failing insert leaves the cache unchanged.
        dao.insert(record);
        rows.add(record);
    }

    public synchronized void update(DbRecord record) {
        dao.update(record);
        int index = indexOf(record);
        // A row the cache did not hold is appended once the table update has succeeded.
        if (index < 0) {
            rows.add(record);
        } else {
            rows.set(index, record);
        }
    }

    public synchronized void remove(DbRecord record) {
        // The row is deleted from the table even when no kept row has its key.
        dao.delete(record);
        int index = indexOf(record);
        if (index >= 0) {
            rows.remove(index);
        }
    }

    public synchronized int size() {
        return rows.size();
    }

    /** Iterates over a copy, so the table may change meanwhile. */
    public synchronized Iterator iterator() {
        return new ArrayList(rows).iterator();
    }
}
