package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A lookup table that maps the numbers the protocol uses (message status, priority, adm type) to
 * the codes the rows refer to. Read once per database and kept in memory.
 */
public abstract class CodeTable {

    private DbSession session;
    private TableDao dao;
    private final Map<Integer, DbRecord> byNumber = new HashMap<>();
    private final Map<Long, DbRecord> byCode = new HashMap<>();

    /** The table's store on the database. */
    protected abstract TableDao newDao(DbSession session);

    protected abstract Integer numberOf(DbRecord record);

    protected abstract Long codeOf(DbRecord record);

    /** A record with this number and no code. */
    protected abstract DbRecord newRecord(int number);

    /**
     * Both maps are reloaded whenever a different session is passed. Repeated calls with the same
     * session never reread the table.
     */
    private void use(DbSession session) {
        if (this.session != session) {
            this.session = session;
            dao = newDao(session);
            byNumber.clear();
            byCode.clear();
            for (Object row : dao.selectAll()) {
                keep((DbRecord) row);
            }
        }
    }

    /**
     * A later record with the same number or code replaces the earlier one in that map.
     */
    private void keep(DbRecord record) {
        byNumber.put(numberOf(record), record);
        byCode.put(codeOf(record), record);
    }

    /**
     * The row of the number. A number with no row gets one when create is set; otherwise the
     * result carries the number and a null code.
     */
    public synchronized DbRecord byNumber(DbSession session, int number, boolean create) {
        use(session);
        DbRecord record = byNumber.get(number);
        if (record == null) {
            // Without create, the record is returned but neither inserted nor cached. Its code
            // stays null, and the next call builds another.
            record = newRecord(number);
            if (create) {
                // The record is cached only after the insert returns. An insert that throws leaves
                // both maps unchanged.
                dao.insert(record);
                keep(record);
            }
        }
        return record;
    }

    /** The row of the code, or null. */
    public synchronized DbRecord byCode(DbSession session, Long code) {
        use(session);
        return byCode.get(code);
    }

    /** The number of the code, or null when the code is null or unknown. */
    public Integer number(DbSession session, Long code) {
        if (code == null) {
            return null;
        }
        DbRecord record = byCode(session, code);
        return record == null ? null : numberOf(record);
    }

    /** The code of the number, adding a row for a number that has none. */
    public Long code(DbSession session, int number) {
        return codeOf(byNumber(session, number, true));
    }
}
