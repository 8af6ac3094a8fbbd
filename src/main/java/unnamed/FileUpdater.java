/*
 * Downloads each listed manifest entry whose version is newer than the installed one, trying each
 * file up to three times. The list must be set through setFiles before downloadUpdates runs.
 */
package unnamed;

import java.util.List;

public class FileUpdater extends UpdaterTask {
    public List files = null;

    public FileUpdater(UpdaterService parent) {
        super(parent);
    }

    /**
     * Returns 3 with no list, 4 when every entry was skipped, 0 when at least one downloaded; a
     * third failed try returns its code and abandons the remaining entries.
     */
    public int downloadUpdates() {
        boolean anyProcessed = false;
        List<UpdateManifest.Entry> entries = this.files;
        if (entries == null) return 3;
        for (UpdateManifest.Entry entry : entries) {
            String installedVersion = getUpdater().getInstalledVersion(entry.getKey());
            // An empty installed version skips the entry rather than downloading it.
            if (installedVersion.equals("")) continue;
            // Versions compare as numbers from versionNumber; an equal or higher installed version
            // skips the entry.
            if (UpdateManifest.Entry.versionNumber(installedVersion) >= UpdateManifest.Entry.versionNumber(entry.getVersion())) {
                CommLog.logFormatted(1L, "Updater: file %s is already up-to-date (v%s)! Skipping...", entry.getFileName(), entry.getVersion());
                continue;
            }
            String fileName = entry.getFileName();
            String localPath = getUpdater().getDownloadDir() + fileName;
            for (int i = 0; i < 3; i++) {
                CommLog.logFormatted(1L, "Updater: trying download file: #%d", i);
                int result = getUpdater().downloadFile(fileName, localPath, true);
                if (result == 0) {
                    break;
                } else if (result == 2) {
                    CommLog.logFormatted(1L, "Updater: file %s is corrupted! Deleting...", localPath);
                    java.io.File f = new java.io.File(localPath);
                    if (f.exists() && !f.delete()) {
                        CommLog.logFormatted(1L, "Updater: can't delete %s!", localPath);
                    }
                }
                if (i == 2) {
                    return result;
                }
            }
            anyProcessed = true;
        }
        return !anyProcessed ? 4 : 0;
    }

    public List getFiles() {
        return files;
    }

    public void setFiles(List fs) {
        this.files = fs;
    }
}
