package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;

import br.com.dormevex.service.ATMobileCommSvc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Test helper: the service as Android runs it, its database seeded beforehand, and waits with a deadline. */
final class ServiceRun {

    /**
     * The action names are this prefix plus Start, Stop, Restart, Initialize or Finalize.
     */
    static final String ACTION = "br.com.dormevex.jATMobileCommSvc.";
    static final long UNIT = 4321L;

    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<ATMobileCommSvc> controller;
    CommServerStandIn server;

    /** Grants or denies what PermissionHelper checks: the runtime list and WRITE_SETTINGS. */
    ServiceRun allow(boolean allowed) {
        if (allowed) {
            shadowOf(app).grantPermissions(PermissionHelper.instance.getRequiredPermissions());
        } else {
            shadowOf(app).denyPermissions(PermissionHelper.instance.getRequiredPermissions());
        }
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        return this;
    }

    /** Provisions the database from the seed and stores the parameters (number, type, value, ...) before the service opens it. */
    ServiceRun params(Object... rows) {
        // The database is opened only for the writes and closed again, so the service opens it
        // itself.
        TestDb.open();
        // The rows come in threes: number and type must be Integers, otherwise a
        // ClassCastException is thrown. The value goes through String.valueOf, so a Long or an int
        // port is accepted.
        for (int i = 0; i < rows.length; i += 3) {
            ParamStore.writeString((Integer) rows[i], (Integer) rows[i + 1], String.valueOf(rows[i + 2]));
        }
        // The writes may notify listeners; clearing them leaves none pointing at this short-lived
        // session.
        ServiceSettings.clearListeners();
        TestDb.close();
        return this;
    }

    /** Starts a comm-server stand-in for UNIT and points the settings at it. */
    ServiceRun server() throws IOException {
        server = new CommServerStandIn(UNIT).start();
        return pointAt(server.getPort());
    }

    /** Points the settings at the comm-server stand-in of UNIT on that port (host #1/#2, ports, unit id). */
    ServiceRun pointAt(Object port) {
        // Six triples: two hosts, the port under 143 and 50054, 5 under 50053, and UNIT under 686.
        return params(86, 1, "127.0.0.1", 87, 1, "127.0.0.1", 143, 1, port, 50054, 0, port, 50053, 0, 5, 686, 1, UNIT);
    }

    /** Creates the service and sends it Start. */
    ATMobileCommSvc start() {
        // Start goes in with flags 0 and start id 1.
        controller = Robolectric.buildService(ATMobileCommSvc.class, new Intent(ACTION + "Start")).create().startCommand(0, 1);
        return controller.get();
    }

    /** Waits until MobileCommStarter.run() has done its setup. */
    MobileCommStarter awaitStarted() {
        ATMobileCommSvc svc = controller.get();
        // The wait lasts up to 30 s and polls every 20 ms.
        await(() -> svc.mobileCommStarter != null && svc.mobileCommStarter.started, 30000, "the starter's setup");
        return svc.mobileCommStarter;
    }

    void command(String action, int startId) {
        // The same service instance gets the new intent with the given start id.
        controller.withIntent(new Intent(ACTION + action)).startCommand(0, startId);
    }

    void destroy() {
        if (controller != null) {
            ATMobileCommSvc svc = controller.get();
            MobileCommStarter starter = svc.mobileCommStarter;
            if (starter != null && !starter.started) {
                // A run() that failed never leaves its looper, and onDestroy would wait for it for good
                // (joinThreads has no time limit): only the local port is freed
                svc.nanoServer.stop();
                svc.nanoServer.release();
            } else {
                // destroy runs onDestroy, which waits for the service's threads.
                controller.destroy();
            }
            controller = null;
        }
        if (server != null) {
            server.stop();
            server = null;
        }
        // Listeners the service registered are cleared for the next test.
        ServiceSettings.clearListeners();
    }

    String log() throws Exception {
        File file = new File(app.getFilesDir(), "ATMobCommLog.txt");
        // ISO-8859-1 maps every byte to one char, so any log content reads. A missing log gives
        // "".
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1) : "";
    }

    static void await(BooleanSupplier condition, long timeoutMs, String what) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition already met passes even
            // after a long pause.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
