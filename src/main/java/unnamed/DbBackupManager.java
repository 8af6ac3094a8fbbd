/*
 * Keeps the app's SQLite database file and two copies of it, one under appFolder on external
 * storage and one in the app's files directory, and copies data between them. When the database
 * file is missing, initDatabase either restores it from a copy (using needsUpgrade, canRestore and
 * restoreDb) or writes the bundled raw resource in its place. backupDb copies the database file to
 * both copies and records the time in DB_LAST_BACKUP_TIME, which isBackupDue reads. startMonitor
 * posts periodicCheck to a main-thread Handler, and periodicCheck reposts itself until stopMonitor
 * removes it.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Date;

public final class DbBackupManager {

    public final Context context;

    public final String appFolder = "DormevexMobile";

    public final java.io.File internalDbFile;
    public final java.io.File externalDbFile;
    public final java.io.File filesDbFile;

    /**
     * Starts as the construction time and is changed only by restoreDb, which sets it from the
     * modification time of the copy it tried last; backupDb leaves it alone.
     */
    public Date lastBackupDate = new Date();

    /**
     * Bound to the main looper, so periodicCheck always runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Backs up only when DB_BACKUP_ENABLED holds 1; null or any other value just waits for the
     * next check.
     */
    public final Runnable periodicCheck = new Runnable() {
        @Override
        public void run() {
            Integer mode = (Integer) AppPreferences.DB_BACKUP_ENABLED.get();
            if (mode != null && mode.intValue() == 1) {
                if (isBackupDue()) {
                    // A failed backup gets one immediate second attempt, and the check is
                    // rescheduled either way.
                    if (!backupDb()) {
                        backupDb();
                    }
                }
                // remove e reagenda em 3600*1000 ms
                handler.removeCallbacks(this);
                handler.postDelayed(this, 3600L * 1000L);
            } else {
                // remove e reagenda em 600*1000 ms
                handler.removeCallbacks(this);
                handler.postDelayed(this, 600L * 1000L);
            }
        }
    };

    /**
     * Only builds the three paths; no file or folder is created here.
     */
    public DbBackupManager(Context mContext) {
        this.context = mContext;

        // All three locations use the same file name, so the copies mirror the file the app opens
        // by this name.
        this.internalDbFile = mContext.getDatabasePath("jATMobileComm.sqlite");

        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(java.io.File.separator)
                .append(this.appFolder)
                .append(java.io.File.separator)
                .append("jATMobileComm.sqlite");
        this.externalDbFile = new java.io.File(sb.toString());

        sb = new StringBuilder();
        sb.append(mContext.getFilesDir().getAbsolutePath())
                .append(java.io.File.separator)
                .append("jATMobileComm.sqlite");
        this.filesDbFile = new java.io.File(sb.toString());

        Log.i("CommSvcPlayStore",
                "GetExternalStorageDirectory in DbBackupManager: "
                        + Environment.getExternalStorageDirectory().getAbsolutePath());
    }


    /**
     * Returns false when no copy exists on external storage; otherwise it opens that copy and has
     * DatabaseUpdater compare the copy's version with the app's version.
     */
    public final boolean needsUpgrade() {
        // Monta o caminho para o DB no armazenamento externo
        String mobileDbName = Environment.getExternalStorageDirectory().getAbsolutePath()
                + java.io.File.separator
                + appFolder
                + java.io.File.separator
                + "jATMobileComm.sqlite";

        java.io.File mobileDbFile = new java.io.File(mobileDbName);

        if (!mobileDbFile.exists()) {
            // Não tem DB “antigo” no cartão: nada a fazer
            return false;
        } else {
            // Abre o DB “antigo” para leitura e escrita
            SQLiteDatabase m_sqliteDatabase = SQLiteDatabase.openDatabase(
                    mobileDbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

            Log.i("jATMobileCommSvc", "***  open() m_sqliteDatabase=" + m_sqliteDatabase);
            Log.i("jATMobileCommSvc",
                    "*** Iniciando o processo de verifica\ufffd\ufffdo de atualiza\ufffd\ufffdo do BD");

            // Cria o DatabaseUpdater passando o mContext e o DB aberto
            DatabaseUpdater updater = new DatabaseUpdater(context, m_sqliteDatabase);

            // Obtém a versão atual do DB
            String installedDbVersion = updater.getDbVersion();
            // versão do app
            String appDbVersion = updater.getAppDbVersion();

            // compara instaladaDb com appDb:
            DatabaseUpdater.Result result = updater.compareVersions(installedDbVersion, appDbVersion);
            // True only when the external copy's version is bigger than the app's; initDatabase
            // then installs the raw resource instead of restoring.
            return (result == DatabaseUpdater.Result.VERSION1_BIGGER_THAN_VERSION2);
        }
    }



    public final Date getLastBackupDate() {
        return this.lastBackupDate;
    }



    public final boolean isBackupDue() {
        // The cast and unboxing require this preference to hold a non-null Long.
        long last = ((Long) AppPreferences.DB_LAST_BACKUP_TIME.get()).longValue();

        long now = System.currentTimeMillis();

        // 86,400,000 ms is one day: a backup recorded 90,000,000 ms ago is due, one recorded
        // 3,600,000 ms ago is not, unless the files-directory copy is missing.
        return ((now - last) > 86400000L) || !filesDbFile.exists();
    }

    public final boolean canRestore() {
        // Restoring never replaces an existing database file; it needs at least one of the two
        // copies.
        return (!internalDbFile.exists()) && (filesDbFile.exists() || externalDbFile.exists());
    }

    /**
     * Returns false without copying when the database file is absent; an unmounted external
     * storage skips only the external copy and still allows true.
     */
    public final boolean backupDb() {
        boolean flag = false;
        try {
            // Se o interno não existir, retorna false (flag já false)
            if (internalDbFile.exists()) {
                if ("mounted".equals(Environment.getExternalStorageState())) {
                    // se pasta do externo não existir, cria
                    if (!externalDbFile.getParentFile().exists()) {
                        externalDbFile.getParentFile().mkdir();
                    }
                    // copia interno → externo
                    FileMatcher.copyFile(internalDbFile, externalDbFile);
                }
                // copia interno → diretório de “files”
                FileMatcher.copyFile(internalDbFile, filesDbFile);

                // marca timestamp agora
                AppPreferences.DB_LAST_BACKUP_TIME.set(System.currentTimeMillis());
                flag = true;
            }
        } catch (Exception e) {
            // ignorar
        }
        return flag;
    }
    /**
     * Prefers the files-directory copy and falls back to the external copy only when the first
     * copy fails and storage is mounted.
     */
    public final boolean restoreDb() {
        boolean flag = false;

        if (filesDbFile.exists() || externalDbFile.exists()) {
            if (!internalDbFile.getParentFile().exists()) {
                internalDbFile.getParentFile().mkdir();
            }
            // tenta copiar de filesDbFile → internalDbFile
            flag = FileMatcher.copyFile(filesDbFile, internalDbFile);
            // atualiza lastBackupDate com timestamp do arquivo de files
            lastBackupDate = new Date(filesDbFile.lastModified());

            if (!flag && "mounted".equals(Environment.getExternalStorageState())) {
                // se falhou e há sdcard montado, tenta copiar de external → internal
                flag = FileMatcher.copyFile(externalDbFile, internalDbFile);
                lastBackupDate = new Date(externalDbFile.lastModified());
            }
        }
        return flag;
    }

    /**
     * Returns 0 when the database file already exists or on failure, 1 after a successful restore,
     * and 2 after the raw resource is copied; calling it again once the file exists does nothing.
     */
    public final int initDatabase() {
        int result = 0;
        java.io.File dbPath = context.getDatabasePath("jATMobileComm.sqlite");
        try {
            if (!dbPath.exists()) {
                java.io.File parentDir = new java.io.File(dbPath.getParent());
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                // Sem upgrade pendente e com backup disponível: restaura do backup
                if (!needsUpgrade() && canRestore()) {
                    boolean restored = restoreDb();
                    result = restored ? 1 : 0;
                } else {
                    // copia o arquivo de resouce R.raw.jatmobilecomm → DB instalado
                    java.io.InputStream is = context.getResources().openRawResource(R.raw.jatmobilecomm);
                    java.io.FileOutputStream fos = new java.io.FileOutputStream(dbPath);
                    boolean copied = FileMatcher.copyStream(is, fos);
                    result = copied ? 2 : 0;
                }
            }
        } catch (Exception e) {
            // ignora e retorna o resultado atual
        }
        return result;
    }


    /**
     * The zero delay runs the first check on the next main-loop pass; every later check is
     * scheduled by periodicCheck itself.
     */
    public final void startMonitor() {
        handler.postDelayed(periodicCheck, 0L);
    }

    /**
     * Removing the pending post ends the self-rescheduling chain until startMonitor is called
     * again.
     */
    public final void stopMonitor() {
        handler.removeCallbacks(periodicCheck);
    }
}
