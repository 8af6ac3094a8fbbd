package unnamed;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;

import org.robolectric.RuntimeEnvironment;

/** Test helper: the app's database provisioned from the shipped seed and registered as the service does. */
final class TestDb {

    private static SqlConnectionImpl last;

    static SqlConnectionImpl open() {
        Application app = RuntimeEnvironment.getApplication();
        // The seed database is provisioned first because the file is opened with OPEN_READWRITE
        // and no OPEN_CREATE flag, so a missing file makes openDatabase throw.
        new DbBackupManager(app).initDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("jATMobileComm.sqlite").getAbsolutePath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        SqlConnectionImpl session = new SqlConnectionImpl(db);
        // SQLite enforces foreign keys only when each connection turns them on.
        session.execute("PRAGMA foreign_keys=ON;");
        DaoFactory.init(session);
        DbAccessRegistry.register("br.com.dormevex.jatmobilecommsvc", session);
        // Only the latest session is remembered, so close() closes just that one and leaves any
        // earlier session open.
        last = session;
        return session;
    }

    static void close() {
        if (last != null) {
            last.getDatabase().close();
            last = null;
        }
    }

    /** The settings point the unit at a comm-server stand-in: hosts #1 and #2 on 127.0.0.1, their ports, the unit id; no GPS tracker (cmuSubtype -1). */
    static void pointAtStandIn(long unit, int port, int backupPort) {
        ParamStore.setValue(86, 1, "127.0.0.1");
        ParamStore.setValue(87, 1, "127.0.0.1");
        ParamStore.setValue(143, 1, String.valueOf(port));
        ParamStore.setValue(50054, 0, String.valueOf(backupPort));
        ParamStore.setValue(686, 1, String.valueOf(unit));
        ParamStore.setValue(683, 1, "-1");
    }

    /** The stored message with that code, or null. */
    static BusMessage messageRow(long code) {
        for (BusMessage message : DaoFactory.messages().selectAll()) {
            if (message.getCode() == code) {
                return message;
            }
        }
        return null;
    }

    static long count(SqlConnectionImpl session, String table) {
        // A table name cannot be bound as a parameter, so it goes into the SQL text as given.
        android.database.Cursor cursor = session.getDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
