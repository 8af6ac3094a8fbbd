/*
 * Runs DbBackupManager and DatabaseUpdater on the app's database path. initDatabase answers 2 when
 * it copies the seed, 0 when the live file is already there and 1 when it restores a backup. The
 * updater compares the file's user_version with the app's version, and a backup becomes due after
 * a day. In the first test the backup must be written before the live file is deleted, or the
 * third initDatabase would have nothing to restore.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First start copies the seed, a later start finds it or restores a backup; version check; backup. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProvisionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartCopiesSeedThenFindsItThenRestoresBackup() {
        DbBackupManager manager = new DbBackupManager(app);
        assertEquals(2, manager.initDatabase());
        assertEquals(0, manager.initDatabase());

        File live = app.getDatabasePath("jATMobileComm.sqlite");
        SqlConnectionImpl session = TestDb.open();
        // The seed holds 15 tables besides android_metadata, with 11 message statuses and 14
        // message types.
        assertEquals(15, TestDb.count(session, "sqlite_master WHERE type='table' AND name <> 'android_metadata'"));
        assertEquals(11, TestDb.count(session, "MessageStatus_MGS"));
        assertEquals(14, TestDb.count(session, "MessageType_MGT"));

        assertTrue(manager.backupDb());
        // The session is closed before the live file is deleted under it.
        TestDb.close();
        assertTrue(live.delete());
        assertEquals(1, manager.initDatabase());
        assertTrue(live.exists());
    }

    @Test
    public void versionCheckUpgradesOnlyAnOlderDatabase() {
        new DbBackupManager(app).initDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("jATMobileComm.sqlite").getAbsolutePath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        DatabaseUpdater fresh = new DatabaseUpdater(app, db);
        assertFalse(fresh.checkUpdate());
        assertFalse(fresh.isBackupRequired());

        // user_version 0 makes the file older than the app. checkUpdate then upgrades it, raises
        // getDbVersion to the app's version and asks for a backup.
        db.execSQL("PRAGMA user_version = 0");
        DatabaseUpdater older = new DatabaseUpdater(app, db);
        assertTrue(older.checkUpdate());
        assertEquals(older.getAppDbVersion(), older.getDbVersion());
        assertTrue(older.isBackupRequired());
        db.close();
    }

    @Test
    public void backupWritesTheCopyAndIsDueAfterADay() {
        DbBackupManager manager = new DbBackupManager(app);
        TestDb.open();
        assertTrue(manager.backupDb());
        // The copy goes into filesDir under the database's own file name, and a backup just
        // written is not yet due.
        assertTrue(new File(app.getFilesDir(), "jATMobileComm.sqlite").exists());
        assertFalse(manager.isBackupDue());

        // One hour since the last backup is not due, while 25 hours is.
        AppPreferences.DB_LAST_BACKUP_TIME.setValue(System.currentTimeMillis() - 3_600_000L);
        assertFalse(manager.isBackupDue());
        AppPreferences.DB_LAST_BACKUP_TIME.setValue(System.currentTimeMillis() - 25 * 3_600_000L);
        assertTrue(manager.isBackupDue());
        TestDb.close();
    }
}
