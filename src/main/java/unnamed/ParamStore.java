package unnamed;

import br.com.dormevex.jdbaccesslib.dbobjects.DbParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The parameter rows of Parameter_PAR, keyed by (number, type), through the database registered
 * last (init/register), or else DaoFactory's. A missing row reads as "" (readInt: 0). Writes update
 * the row, or insert it when there is none, and then follow ServiceSettings's write rule. Also known as
 * DbAccessRegistry and ParamManager.
 */
public class ParamStore {

    private static final Map<String, DbSession> sessions = new ConcurrentHashMap<>();
    /**
     * The last registered session, whatever its package; volatile since getSession reads it
     * without the class lock.
     */
    private static volatile DbSession current;
    /**
     * Guarded by the class lock, which dao() holds.
     */
    private static TableDao dao;

    /** Registers the database of a package; the latest registration is the one used. */
    public static void init(String packageName, DbSession session) {
        sessions.put(packageName, session);
        current = session;
    }

    public static void register(String packageName, DbSession session) {
        init(packageName, session);
    }

    public static DbSession getSession(String packageName) {
        return sessions.get(packageName);
    }

    /** The database in use; IllegalStateException when none is registered yet. */
    public static DbSession getSession() {
        DbSession session = current;
        if (session == null) {
            // Falls back to DaoFactory's session while nothing is registered here.
            session = DaoFactory.getSession();
        }
        if (session == null) {
            throw new IllegalStateException("No database registered!");
        }
        return session;
    }

    private static synchronized TableDao dao() {
        DbSession session = getSession();
        // Rebuilt when the session in use has changed, so a new registration takes effect on the
        // next call.
        if (dao == null || dao.getSession() != session) {
            dao = new TableDao(DbParameter.class, session);
        }
        return dao;
    }

    private static DbParameter key(int number, int type) {
        DbParameter key = new DbParameter();
        key.setNumber(number);
        key.setType(type);
        return key;
    }

    /** The stored value, or null when there is no row. */
    public static String readRow(int number, int type) {
        List rows = dao().select(key(number, type), false);
        if (rows.isEmpty()) {
            return null;
        }
        // Only the first row counts if several match.
        String value = ((DbParameter) rows.get(0)).getValue();
        // A row with a null value reads as "", told apart from no row (null).
        return value == null ? "" : value;
    }

    /** Every stored value by "number,type". */
    public static Map<String, String> readAll() {
        Map<String, String> values = new HashMap<>();
        for (Object row : dao().selectAll()) {
            DbParameter parameter = (DbParameter) row;
            values.put(parameter.getNumber() + "," + parameter.getType(), parameter.getValue());
        }
        return values;
    }

    public static String getValue(int number, int type) {
        String value = readRow(number, type);
        return value == null ? "" : value;
    }

    /** Stores the value (null as ""), keeping the previous one as old value; then the write rule. */
    public static void setValue(int number, int type, String value) {
        String text = value == null ? "" : value;
        String old;
        TableDao table = dao();
        // Same monitor as dao(), so the read, update and insert run as one step and two writers
        // can't both insert the row.
        synchronized (ParamStore.class) {
            old = readRow(number, type);
            DbParameter row = key(number, type);
            row.setValue(text);
            row.setOldValue(old);
            // Inserts only when the update matched no row.
            if (table.updateMatching(row, key(number, type), true, false) == 0) {
                table.insert(row);
            }
        }
        // Runs outside the lock; old is null when the row did not exist before.
        ServiceSettings.changed(number, type, old, text);
    }

    public static String readString(int number, int type) {
        return getValue(number, type);
    }

    /** The stored value as a number; missing or not a number reads 0. */
    public static long readInt(int number, int type) {
        try {
            // Example: " 42 " reads 42; "" or "4.2" reads 0.
            return Long.parseLong(getValue(number, type).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static void writeString(int number, int type, String value) {
        setValue(number, type, value);
    }

    /** Stores the parameter's value under its number and type. */
    public static void save(DbParameter parameter) {
        setValue(parameter.getNumber(), parameter.getType(), parameter.getValue());
    }

    /**
     * Reads the row of the parameter's number and type into it; returns the number of rows found.
     * A value that differs from its Setting's updates the Setting (write rule).
     */
    public static long reload(DbParameter parameter) {
        // Built per call for the parameter's runtime class, not the cached DbParameter table.
        TableDao table = new TableDao(parameter.getClass(), getSession());
        List rows = table.select(key(parameter.getNumber(), parameter.getType()), false);
        if (!rows.isEmpty()) {
            // Only the first matching row is copied.
            parameter.copyFrom((DbRecord) rows.get(0));
            ServiceSettings.Setting setting = ServiceSettings.find(parameter.getNumber(), parameter.getType());
            if (setting != null) {
                ServiceSettings.changed(parameter.getNumber(), parameter.getType(), setting.getText(), parameter.getValue());
            }
        }
        // 0 leaves the parameter untouched.
        return rows.size();
    }

    /** Posts an event from this app to the service (the local bus, client to service). */
    public static boolean notifyChange(int event, long key, String value) {
        return ServerConnection.post(event, Long.valueOf(key), null, value, null);
    }
}
