package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
            return false;
        }
        try {
            return copyStream(in, new FileOutputStream(target));
        } catch (IOException e) {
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
}
