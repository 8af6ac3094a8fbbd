package unnamed;

/**
 * What an updater task needs: installed versions, the download folder and the download itself
 * (0 = done, 2 = corrupted file).
 */
public interface UpdaterService {

    String getInstalledVersion(String key);

    String getDownloadDir();

    /**
     * Returns 0 when the download is done and 2 for a corrupted file.
     */
    int downloadFile(String fileName, String localPath, boolean resume);
}
