package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * File helpers: copies, and the file lists of the log export.
 */
public class FileMatcher {

    /** Copies source over target; false when either file can't be opened or the copy fails. */
    public static boolean copyFile(File source, File target) {
        InputStream in;
        try {
            in = new FileInputStream(source);
        } catch (IOException e) {
            // No output file is opened or created when the source can't be read.
            return false;
        }
        try {
            // copyStream closes both streams, whether it succeeds or fails.
            return copyStream(in, new FileOutputStream(target));
        } catch (IOException e) {
            // Only the output failed to open here, so the input is closed by hand.
            try {
                in.close();
            } catch (IOException e1) {
                // nothing more to do
            }
            return false;
        }
    }

    /** Copies everything and closes both streams; false when reading or writing fails. */
    public static boolean copyStream(InputStream in, OutputStream out) {
        try {
            // 8 KiB per read; the size affects speed only.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing more to do
            }
            try {
                out.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    /**
     * The files that match the glob (e.g. "*.txt"), as "|"-separated absolute paths: those of the
     * folder, or of a file's folder; a file that matches stands for itself.
     */
    public static String listFiles(String path, String glob) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        File file = new File(path);
        // Dots are escaped before * and ? are replaced, so *.txt becomes .*\.txt. matches() needs
        // the whole name to match.
        String regex = glob.replace(".", "\\.").replace("*", ".*").replace("?", ".");
        // A named file that matches returns only itself, not its siblings.
        if (file.isFile() && file.getName().matches(regex)) {
            return file.getAbsolutePath();
        }
        // A path that is neither a file nor a folder, or a file that does not match, falls back to
        // its parent folder.
        File dir = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
        // listFiles gives null for a folder that can't be read; the result is then empty.
        File[] files = dir == null ? null : dir.listFiles();
        StringBuilder result = new StringBuilder();
        if (files != null) {
            // Sorted by path, so the list order is the same on every call.
            Arrays.sort(files);
            for (File each : files) {
                if (each.isFile() && each.getName().matches(regex)) {
                    // The separator goes only between entries, with no leading or trailing |.
                    if (result.length() > 0) {
                        result.append('|');
                    }
                    result.append(each.getAbsolutePath());
                }
            }
        }
        return result.toString();
    }

    /**
     * The same as listFiles.
     */
    public static String match(String path, String glob) {
        return listFiles(path, glob);
    }
}
