package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import br.com.dormevex.activities.MainActivity;
import br.com.dormevex.service.ATMobileCommSvc;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The README's start command, not a test (surefire runs it only when named): the app under Robolectric as a user
 * starts it. MainActivity opens as the launcher opens it, on a phone where its permissions are granted; its service
 * switch sends ATMobileCommSvc the Start action, which then runs; the screen is saved to target/app.png, and it all
 * runs until stopped. The settings point the link at a comm-server stand-in for unit 4321 on 127.0.0.1: the one on
 * port -Dcomm.port when given (started with the README's command), else one started here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        ServiceRun service = new ServiceRun().allow(true);
        String port = System.getProperty("comm.port");
        // Without -Dcomm.port a server is started here, and its port is the one reported below.
        if (port == null) {
            service.server();
            port = String.valueOf(service.server.getPort());
        } else {
            service.pointAt(port);
        }
        ScreenTest.allowAll(app);
        // Paused, frame callbacks run only as the main looper's clock is advanced, which step()
        // does.
        ShadowChoreographer.setPaused(true);
        // A real WifiManager answers an empty list before any scan
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(new ArrayList<>());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The click only queues the start intent, since Robolectric does not run services itself;
        // it is taken from the queue and built by hand below.
        WifiHotspotHelper.INSTANCE.getWifiCheckBox().performClick();
        Intent start = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1, as for the first start of a service.
        service.controller = Robolectric.buildService(ATMobileCommSvc.class, start).create().startCommand(0, 1);
        CommManager core = service.awaitStarted().facade.getCommManager();
        // Waits up to 30 s; the message names what was awaited if it times out.
        ServiceRun.await(() -> core.cellSender.isConnected(), 30000, "the sign-on");
        // 40 steps of 50 ms give the main thread about 2 s of posted work before the screen is
        // drawn.
        for (int i = 0; i < 40; i++) {
            step();
        }

        View root = activity.getWindow().getDecorView();
        // At w360dp-h640dp-xxhdpi (3 px per dp) the decor view is at most 1080 × 1920 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/app.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App running: " + start.getAction() + ", local server on 127.0.0.1:8081, signed on to the"
                + " comm server on 127.0.0.1:" + port + ", screen in target/app.png. Ctrl-C stops it.");
        // Never returns; only stopping the process ends the run.
        while (true) {
            step();
        }
    }

    /** Lets the main thread run what was posted to it for 50 ms. */
    private static void step() throws InterruptedException {
        // The real sleep keeps wall-clock threads, such as the link to the server, in step with
        // the looper's simulated clock.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
