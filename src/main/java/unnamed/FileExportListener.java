package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Bus event 20: a local app asks for files to be exported (zipped); CommManager.zipAndSendLogs
 * calls it directly with the log files. The answer is event 21 with 0 (done) or 1 (failed) as
 * key.
 */
public class FileExportListener implements ServerConnection.Listener {

    private final CommManager app;

    public FileExportListener(CommManager app) {
        this.app = app;
    }

    /**
     * key = the caller's mode (no line shows what it switches), value 1 = the entries keep their
     * paths, 0 = file names only; text = "|"-separated source paths (missing ones are skipped),
     * extra = target zip path.
     */
    @Override
    public void onEvent(int event, Long key, Long value, String text, String extra) {
        // A null value, or any value other than 1, means file names only.
        boolean keepPaths = value != null && value.longValue() == 1L;
        long result = 0L;
        try {
            File zip = new File(extra);
            File dir = zip.getParentFile();
            // The mkdirs result is not checked. If it fails, opening the zip fails and the answer
            // is 1.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                // An empty or null text gives an empty zip, which is still answered as done.
                for (String path : (text == null ? "" : text).split("\\|")) {
                    File file = new File(path.trim());
                    if (file.isFile()) {
                        add(out, file, keepPaths);
                    }
                }
            }
            CommLog.logFormatted(1L, "*** Files exported to %s", extra);
        } catch (IOException | RuntimeException e) {
            // Any IO or runtime failure, including a null extra, gives the answer 1.
            CommLog.logError(4L, e, "Can't export the files to " + extra + "!");
            result = 1L;
        }
        // The answer always goes out, with the target path as extra.
        app.sendEvent(21, result, null, null, extra);
    }

    private static void add(ZipOutputStream out, File file, boolean keepPaths) throws IOException {
        // substring(1) drops the leading slash, so /data/log.txt becomes the entry data/log.txt.
        String name = keepPaths ? file.getAbsolutePath().substring(1) : file.getName();
        out.putNextEntry(new ZipEntry(name));
        // With names only, two files of the same name give a duplicate entry. ZipOutputStream then
        // throws a ZipException, which is an IOException, so the answer is 1.
        Files.copy(file.toPath(), out);
        out.closeEntry();
    }
}
