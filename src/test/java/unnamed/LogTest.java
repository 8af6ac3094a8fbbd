/*
 * Prepares the test database, the settings and CommLog's level listener by hand, then checks that
 * a line reaches both logcat under the service tag and the log file, and how updates to parameters
 * 7, 2 and 1 change what is written. Listeners are cleared at the start and the end, so no other
 * listener sees these updates. Each check rereads the whole file and looks for the new text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** CommLog writes to logcat and the log file, and follows the log parameters 1, 2 and 7. */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void logGoesToLogcatAndFileAndFollowsTheParameters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDb.open();
        ServiceSettings.load();
        ServiceSettings.clearListeners();
        ServiceSettings.addListener(CommLog.logLevelListener);
        CommLog.configure("jATMobileCommSvc");
        CommLog.getLogger().setDirectory(app.getFilesDir().getAbsolutePath() + File.separator);
        // The path the service keeps in LOG_FILE_PATH (MobileCommStarter.run)
        File file = new File(app.getFilesDir(), "ATMobCommLog.txt");

        CommLog.logFormat(1L, "first %d", 1);
        assertTrue(read(file).contains("first 1"));
        assertTrue(ShadowLog.getLogsForTag("jATMobileCommSvc").stream().anyMatch(l -> l.msg.equals("first 1")));

        DbAccess.updateParameter(7, 0, "0");
        CommLog.log(4L, "still on");
        assertTrue("a level of 0 falls back to the default", read(file).contains("still on"));

        // Parameter 2 at 0 turns logging off: the file gets a "*** Log disabled!" line and the
        // later line is dropped.
        DbAccess.updateParameter(2, 0, "0");
        CommLog.log(1L, "hidden");
        String text = read(file);
        assertTrue(text.contains("*** Log disabled!"));
        assertFalse(text.contains("hidden"));

        // Parameter 2 at 65535 turns logging back on, and parameter 1's value is mirrored into
        // AppSettings.consoleLogLevel.
        DbAccess.updateParameter(2, 0, "65535");
        DbAccess.updateParameter(1, 0, "3");
        CommLog.log(2L, "back");
        assertTrue(read(file).contains("back"));
        assertEquals(Integer.valueOf(3), AppSettings.consoleLogLevel.getValue());
        ServiceSettings.clearListeners();
        TestDb.close();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
