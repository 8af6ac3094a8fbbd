package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Checks the installed database's version (PRAGMA user_version) against the one this app ships
 * (src/main/sql/jatmobilecomm.sql) and brings an older database up to it.
 */
public class DatabaseUpdater {

    /** The user_version of the shipped seed database. */
    public static final String APP_DB_VERSION = "1";

    /**
     * Upgrade steps: UPGRADES[i] holds the statements that take version i+1 to i+2. The shipped
     * schema is the first version, so there are none yet.
     */
    public static final String[][] UPGRADES = new String[0][];

    /**
     * The order in which compareVersions names its two arguments.
     */
    public enum Result { VERSION1_BIGGER_THAN_VERSION2, EQUAL, VERSION2_BIGGER_THAN_VERSION1 }

    public final Context context;
    public final SQLiteDatabase database;
    public boolean backupRequired = false;

    public DatabaseUpdater(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    /** Only keeps the context; the service creates it before any database is open. */
    public DatabaseUpdater(Context context) {
        this(context, null);
    }

    public String getDbVersion() {
        Cursor cursor = database.rawQuery("PRAGMA user_version", null);
        try {
            // A result with no row reads as "0", older than any app version.
            return cursor.moveToFirst() ? String.valueOf(cursor.getInt(0)) : "0";
        } finally {
            cursor.close();
        }
    }

    public String getAppDbVersion() {
        return APP_DB_VERSION;
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    public Result compareVersions(String version1, String version2) {
        String[] parts1 = version1.trim().split("\\.");
        String[] parts2 = version2.trim().split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // Each part must be a number, or Long.parseLong throws. Examples: "1.2" equals
            // "1.2.0", and "1.10" is bigger than "1.9".
            long v1 = i < parts1.length ? Long.parseLong(parts1[i]) : 0L;
            long v2 = i < parts2.length ? Long.parseLong(parts2[i]) : 0L;
            if (v1 != v2) {
                return v1 > v2 ? Result.VERSION1_BIGGER_THAN_VERSION2 : Result.VERSION2_BIGGER_THAN_VERSION1;
            }
        }
        return Result.EQUAL;
    }

    /**
     * Runs the upgrade steps from the installed version to the app's in one transaction and stores
     * the new version. Returns true when the database was changed.
     */
    public boolean checkUpdate() {
        String installed = getDbVersion();
        // An installed version equal to or newer than the app's leaves the database as it is;
        // there is no downgrade.
        if (compareVersions(installed, APP_DB_VERSION) != Result.VERSION2_BIGGER_THAN_VERSION1) {
            return false;
        }
        // Here both versions must be plain integers, not dotted ones.
        int from = Integer.parseInt(installed);
        int to = Integer.parseInt(APP_DB_VERSION);
        database.beginTransaction();
        try {
            // Version 0 starts at 1, since the seed schema counts as version 1. Example: from 1 to
            // 3 runs UPGRADES[0], then UPGRADES[1].
            for (int version = Math.max(from, 1); version < to; version++) {
                for (String sql : UPGRADES[version - 1]) {
                    database.execSQL(sql);
                }
            }
            // Written in the same transaction, so a failed step leaves both the schema and the
            // version as they were.
            database.execSQL("PRAGMA user_version = " + to);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Reached only when no step threw.
        backupRequired = true;
        return true;
    }

    /** True after an upgrade, so the upgraded database is backed up at once. */
    public boolean isBackupRequired() {
        return backupRequired;
    }
}
