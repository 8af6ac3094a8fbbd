/*
 * Each write first tests the category against the mask, then sends the line to logcat and, when a
 * directory is set, appends it to the file. The file is opened and closed again for every line.
 * The setters can be called at any time. The mask is volatile, so a change made on one thread is
 * seen by writers on other threads.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes log lines to logcat (tag = logger id) and appends them, timestamped, to
 * &lt;directory&gt;&lt;file name&gt;.txt. A line is written when its category is in the level mask;
 * an output whose level is 0 or less is off.
 */
public class LogWriter {

    public static final String lineSeparator = System.getProperty("line.separator");

    private String loggerId = "LogWriter";
    private String fileName = "log";
    private String directory = null;
    private boolean consoleEnabled = true;
    private boolean fileEnabled = false;
    private int consoleLevel = 1;
    private int fileLevel = 1;
    /**
     * 63 has the six lowest bits set, so categories 1, 2, 4, 8, 16 and 32 pass by default; a
     * category with several bits passes when any one of them is in the mask.
     */
    private volatile long levelMask = 63L;

    public void setLoggerId(String loggerId) {
        this.loggerId = loggerId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The folder of the log file, ending with a separator. */
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public File getFile() {
        // With no directory there is no file, so write skips the file output even when it is
        // enabled.
        return directory == null ? null : new File(directory + fileName + ".txt");
    }

    public void enableOutputs(boolean console, boolean file) {
        this.consoleEnabled = console;
        this.fileEnabled = file;
    }

    public void setConsoleLevel(int level) {
        this.consoleLevel = level;
    }

    public void setFileLevel(int level) {
        this.fileLevel = level;
    }

    public void setLevelMask(long mask) {
        this.levelMask = mask;
    }

    public boolean isEnabled(long category) {
        return (levelMask & category) != 0;
    }

    public void write(long category, String message) {
        if (!isEnabled(category)) {
            return;
        }
        if (consoleEnabled && consoleLevel > 0) {
            Log.i(loggerId, message);
        }
        File file = getFile();
        if (fileEnabled && fileLevel > 0 && file != null) {
            String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
            // The lock keeps lines from different threads from mixing in the file; the stamp is
            // taken before it, so lines can land slightly out of time order.
            synchronized (this) {
                try {
                    Writer writer = new FileWriter(file, true);
                    try {
                        writer.write(stamp + " " + message + lineSeparator);
                    } finally {
                        writer.close();
                    }
                } catch (IOException e) {
                    Log.w(loggerId, "Can't write the log file " + file + ": " + e.getMessage());
                }
            }
        }
    }

    /**
     * Testing the mask first avoids formatting a line that would be dropped.
     */
    public void writeFormatted(long category, String format, Object... args) {
        if (isEnabled(category)) {
            write(category, String.format(format, args));
        }
    }
}
