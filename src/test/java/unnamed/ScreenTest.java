/*
 * Drives MainActivity under Robolectric: the permission and settings chain, the service switch,
 * the drawer's option boxes, the network choice dialogs and the connection and signal cards.
 * Static helpers prepare the state the activity reads. They grant permissions, set the
 * write-settings app op, store options in OptionStore and post the notification that marks the
 * service as running, then open the activity and advance the paused main looper.
 * WifiHotspotHelper.INSTANCE and StatusRepository.INSTANCE are shared singletons, so views and
 * monitors bound by one screen can be checked after another opens. await mixes short real sleeps
 * with looper idling for updates that arrive asynchronously.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import br.com.dormevex.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The main screen through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * Notification channel id that serviceActive posts on.
     */
    static final String CHANNEL = "br.com.dormevex.jatmobilecommsvc";
    /**
     * Action expected on the start intent that the service switch sends.
     */
    static final String START = "br.com.dormevex.jATMobileCommSvc.Start";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A singleton shared by every test and every opened activity; the tests read the views it
     * holds.
     */
    private final WifiHotspotHelper helper = WifiHotspotHelper.INSTANCE;

    @Before
    public void setUp() {
        // The cards' layout listeners ask for a new layout on every pass; frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // A real WifiManager answers an empty list before any scan.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
    }

    /** Every check of the permission chain passes: runtime permissions, write settings, first-run key. */
    static void allowAll(Application app) {
        // Setting the first-run key to not_show keeps the options dialog away. The permission test
        // leaves it unset and gets the dialog.
        shadowOf(app).grantPermissions(PermissionHelper.instance.getRequiredPermissions());
        writeSettings(app, true);
        option(app, app.getString(R.string.first_run_option_key), "not_show");
    }

    static void writeSettings(Application app, boolean allowed) {
        // Sets the mode to allowed or errored for this uid and package; the permission test uses
        // errored to reach the write-settings screen.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static void option(Application app, String key, String value) {
        // Tests store options through this call with first argument 2 and read them back with 1.
        OptionStore.INSTANCE.getOption(2, key, value, app);
    }

    /** What the running service shows: its notification on its channel. */
    static void serviceActive(Application app) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "service", NotificationManager.IMPORTANCE_LOW));
        // Posts id 1338 on CHANNEL; the switch tests use this notification as the sign of a
        // running service.
        manager.notify(1338, new Notification.Builder(app, CHANNEL).setSmallIcon(R.drawable.launcher).build());
    }

    static MainActivity open() {
        // setup takes the activity from create through resume to visible, including the first
        // layout.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // Advances the paused main looper by 50 ms, running whatever was posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper until the condition holds or the time is up; the last answer. */
    static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // Real-time deadline: each loop sleeps 20 ms and then idles the looper 50 ms, so both
        // background work and posted UI updates move on. The condition is checked once more after
        // the deadline.
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        return condition.getAsBoolean();
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so the work posted by the click runs before the test looks.
        idle();
    }

    /** The first view of that exact class with that text. */
    @SuppressWarnings("unchecked")
    static <T extends TextView> T find(View view, Class<T> type, String text) {
        // Exact class match: asking for Button skips CheckBox and SwitchCompat, which subclass
        // Button and may carry the same label, and asking for TextView skips Buttons.
        if (view.getClass() == type && text.equals(((TextView) view).getText().toString())) {
            return (T) view;
        }
        // Depth-first in child order; the first match wins, and null is returned when nothing
        // matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The drawer's connection name: the row under its option boxes. */
    private TextView drawerConnection(View root) {
        // The hotspot option box's parent holds the option rows, and its last child is the
        // connection row. This throws if the box is absent.
        ViewGroup options = (ViewGroup) find(root, CheckBox.class, app.getString(R.string.hotspot)).getParent();
        return (TextView) options.getChildAt(options.getChildCount() - 1);
    }

    /**
     * Native graphics and a fixed 360x640 dp xxhdpi screen give the decor view a real size to
     * draw.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void screenOpensWithToolbarSwitchesButtonsAndCards() throws Exception {
        allowAll(app);
        option(app, app.getString(R.string.hotspot), "show");
        option(app, app.getString(R.string.not_connected), "show");
        MainActivity activity = open();
        idle();

        View root = activity.getWindow().getDecorView();
        assertEquals(app.getString(R.string.wifi_client), helper.getWifiCheckBox().getText().toString());
        // The manufacturer-only box stays hidden on the default build.
        assertEquals(View.GONE, helper.getSamsungCheckBox().getVisibility());
        assertNotNull(find(root, Button.class, app.getString(R.string.hotspot)));
        assertNotNull(find(root, Button.class, app.getString(R.string.not_connected)));
        assertNotNull(find(root, TextView.class, app.getString(R.string.connection_status_title)));
        assertNotNull(find(root, TextView.class, app.getString(R.string.signal_status_title)));

        // Renders the whole window to target/screen.png; the test only requires the file to be
        // non-empty.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }

    @Test
    public void permissionChainAsksInTurnThenEnds() {
        MainActivity first = open();
        // Runtime permissions are asked first, with request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Denying every permission ends the screen.
        first.onRequestPermissionsResult(1, request.requestedPermissions, denied);
        assertTrue(first.isFinishing());

        shadowOf(app).grantPermissions(PermissionHelper.instance.getRequiredPermissions());
        // On the second open, permissions are granted but write settings refused, so the chain
        // moves on to the write-settings screen with request 201.
        writeSettings(app, false);
        MainActivity second = open();
        ShadowActivity.IntentForResult settings = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals(201, settings.requestCode);

        writeSettings(app, true);
        // Returning from that screen with the op now allowed reaches the options dialog, since the
        // first-run key was never set in this test.
        shadowOf(second).receiveResult(settings.intent, MainActivity.RESULT_OK, null);
        AlertDialog options = latestDialog();
        assertTrue(options.isShowing());
        // Tick the Wi-Fi row's option: the dialog lists it under its own label.
        CheckBox wifiOption = find(shadowOf(options).getView(), CheckBox.class, app.getString(R.string.not_connected));
        wifiOption.setChecked(true);
        click(options, AlertDialog.BUTTON_POSITIVE);

        // The ticked box is stored as show and the Wi-Fi row becomes visible. The dialog closes
        // without another opening, and no service is started.
        assertEquals("show", OptionStore.INSTANCE.getOption(1, app.getString(R.string.not_connected), "", app));
        assertEquals(View.VISIBLE, helper.getWifiTextRef().get().getVisibility());
        assertSame(options, latestDialog());
        assertFalse(options.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serviceSwitchStartsOrStopsByTheRealState() {
        allowAll(app);
        open();
        // The service switch, as held by the helper.
        SwitchCompat serviceSwitch = helper.getWifiCheckBox();

        // With no service notification, the click sends a start intent. After idling, the switch
        // is back to unchecked because the notification is still absent.
        serviceSwitch.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(START, start.getAction());
        assertEquals("br.com.dormevex.service.ATMobileCommSvc", start.getComponent().getClassName());
        idle();
        assertFalse(serviceSwitch.isChecked());

        serviceActive(app);
        // With the notification present, the click sends Stop, and the switch goes back to checked
        // because the notification stays.
        serviceSwitch.performClick();
        assertEquals("br.com.dormevex.jATMobileCommSvc.Stop", shadowOf(app).getNextStoppedService().getAction());
        idle();
        assertTrue(serviceSwitch.isChecked());
    }

    @Test
    public void openedByTheServiceTheSwitchSendsRestartWithTheCaller() {
        allowAll(app);
        serviceActive(app);
        // When the screen is opened with calledIntent, the switch restarts the service instead and
        // passes the caller on in DORMEVEX_EXTRA_INTENT.
        Intent called = new Intent(app, MainActivity.class).putExtra("calledIntent", "br.com.dormevex.jATMobileCommSvc.Initialize");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, called).setup().get();

        helper.getWifiCheckBox().performClick();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals("br.com.dormevex.jATMobileCommSvc.Restart", restart.getAction());
        assertEquals("br.com.dormevex.jATMobileCommSvc.Initialize", restart.getStringExtra("DORMEVEX_EXTRA_INTENT"));
        // The screen closes after sending the restart.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerOptionsStoreAndShowTheirRows() {
        allowAll(app);
        MainActivity activity = open();
        View root = activity.getWindow().getDecorView();
        // The row the hotspot option controls; it stays hidden until the option is stored.
        View hotspotRow = helper.getAccessoryTextRef().get();
        assertEquals(View.GONE, hotspotRow.getVisibility());

        CheckBox hotspotOption = find(root, CheckBox.class, app.getString(R.string.hotspot));
        // Each click toggles the stored option and the row's visibility.
        hotspotOption.performClick();
        idle();
        assertEquals("show", OptionStore.INSTANCE.getOption(1, app.getString(R.string.hotspot), "", app));
        assertEquals(View.VISIBLE, hotspotRow.getVisibility());
        hotspotOption.performClick();
        idle();
        assertEquals(View.GONE, hotspotRow.getVisibility());

        // Storing the option is not enough for this box: it appears only once the build's
        // manufacturer matches the one the screen checks for.
        option(app, app.getString(R.string.samsung_hotspot), "show");
        activity.updateViews();
        idle();
        assertEquals(View.GONE, helper.getSamsungCheckBox().getVisibility());
        ShadowBuild.setManufacturer("samsung");
        activity.updateViews();
        idle();
        assertEquals(View.VISIBLE, helper.getSamsungCheckBox().getVisibility());
    }

    @Test
    public void networkChoiceOpensSettingsAndTheCardFollowsWifi() throws Exception {
        allowAll(app);
        option(app, app.getString(R.string.hotspot), "show");
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        MainActivity activity = open();
        View root = activity.getWindow().getDecorView();
        ViewGroup card = (ViewGroup) find(root, TextView.class, app.getString(R.string.connection_status_title)).getParent();
        // The connection text is the first child of the card's second child.
        TextView connection = (TextView) ((ViewGroup) card.getChildAt(1)).getChildAt(0);

        find(root, Button.class, app.getString(R.string.hotspot)).performClick();
        // The positive choice opens the Wi-Fi panel for result 545.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult panel = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.Panel.ACTION_WIFI, panel.intent.getAction());
        assertEquals(545, panel.requestCode);

        // Waits up to 5 s for the card to read Wi-Fi Client, and expects it shown in green.
        assertTrue(await(() -> "Wi-Fi Client".contentEquals(connection.getText()), 5000));
        assertEquals(app.getColor(R.color.green), connection.getCurrentTextColor());

        find(root, Button.class, app.getString(R.string.hotspot)).performClick();
        // The negative choice opens the tethering settings activity.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("com.android.settings.TetherSettings", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signalRingShowsTheStoredNetworksSignal() throws Exception {
        allowAll(app);
        option(app, "ssid", "Frota");
        // A scan result for the stored SSID at -65 dBm, with Wi-Fi set as the active network's
        // transport.
        ScanResult frota = new ScanResult();
        frota.SSID = "Frota";
        frota.setWifiSsid(WifiSsid.fromBytes("Frota".getBytes(StandardCharsets.UTF_8)));
        frota.level = -65;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(frota));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);

        View root = open().getWindow().getDecorView();
        // Signal -65 dBm on the -100..-30 scale.
        assertTrue(await(() -> find(root, TextView.class, "Wifi Signal: 50%") != null, 6000));
        // On that scale, (-65 - -100) / (-30 - -100) = 35 / 70 = 50%. The ring is the first child
        // of the label's parent and must hold the same progress.
        View ring = ((ViewGroup) find(root, TextView.class, "Wifi Signal: 50%").getParent()).getChildAt(0);
        assertEquals(50, ((CircleProgress) ring).getProgress());
    }

    @Test
    public void infoDialogAndTickedExitStopTheService() {
        allowAll(app);
        option(app, app.getString(R.string.not_connected), "show");
        MainActivity activity = open();
        // The Wi-Fi row's info button shows a dialog titled with the same string.
        find(activity.getWindow().getDecorView(), Button.class, app.getString(R.string.not_connected)).performClick();
        AlertDialog info = latestDialog();
        assertTrue(info.isShowing());
        assertEquals(app.getString(R.string.not_connected), shadowOf(info).getTitle().toString());

        serviceActive(app);
        // Back with the service running brings up the exit dialog. Item 0 is ticked, and
        // confirming stops the service and closes the screen.
        activity.onBackPressed();
        AlertDialog exit = latestDialog();
        shadowOf(exit).clickOnItem(0);
        click(exit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("br.com.dormevex.jATMobileCommSvc.Stop", shadowOf(app).getNextStoppedService().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkChoiceSurvivesMissingSettingsScreens() {
        allowAll(app);
        MainActivity activity = open();
        View root = activity.getWindow().getDecorView();
        // Neither the Wi-Fi panel nor the tethering screen is there; the Wi-Fi settings are.
        shadowOf(app).checkActivities(true);
        // With activity checks on, starting an intent that nothing resolves fails; only the Wi-Fi
        // settings screen is registered.
        ResolveInfo wifiSettings = new ResolveInfo();
        wifiSettings.activityInfo = new ActivityInfo();
        wifiSettings.activityInfo.packageName = "com.android.settings";
        wifiSettings.activityInfo.name = "com.android.settings.WifiSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIFI_SETTINGS), wifiSettings);

        find(root, Button.class, app.getString(R.string.hotspot)).performClick();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // With the panel missing, the choice falls back to the Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        find(root, Button.class, app.getString(R.string.hotspot)).performClick();
        AlertDialog choice = latestDialog();
        // With no tethering screen, the negative choice only closes the dialog.
        click(choice, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(choice.isShowing());
    }

    @Test
    public void switchingBackToWifiClientShowsItOnTheCardAndInTheDrawer() {
        allowAll(app);
        // Repository state is set before the screen opens, so the screen starts from it.
        StatusRepository.INSTANCE.record("Wi-Fi Client");
        StatusRepository.INSTANCE.setWifiEnabled(true);
        idle();
        View root = open().getWindow().getDecorView();
        ViewGroup card = (ViewGroup) find(root, TextView.class, app.getString(R.string.connection_status_title)).getParent();
        TextView connection = (TextView) ((ViewGroup) card.getChildAt(1)).getChildAt(0);

        // The connection moves away and back, then the hotspot turns on. Both the card and the
        // drawer must still show the last recorded connection.
        StatusRepository.INSTANCE.record("Ancoragem");
        idle();
        StatusRepository.INSTANCE.record("Wi-Fi Client");
        idle();
        StatusRepository.INSTANCE.setHotspotEnabled(true);
        idle();
        assertEquals("Wi-Fi Client", connection.getText().toString());
        assertEquals("Wi-Fi Client", drawerConnection(root).getText().toString());
    }

    @Test
    public void aReopenedScreenLeavesNothingOfTheClosedOneRunning() {
        allowAll(app);
        StatusRepository.INSTANCE.record("Wi-Fi Client");
        idle();
        // The controller is kept so this first screen can be torn down later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        TextView connection = drawerConnection(root);
        ViewGroup ring = (ViewGroup) ((ViewGroup) find(root, TextView.class, app.getString(R.string.signal_status_title)).getParent()).getChildAt(1);
        // The signal text inside the ring; its text is saved before the screen closes.
        TextView signal = (TextView) ring.getChildAt(1);
        String shown = signal.getText().toString();

        // The first screen is fully destroyed and a second one opened; only then does the
        // repository change.
        controller.pause().stop().destroy();
        MainActivity activity = open();
        StatusRepository.INSTANCE.setSignal(77);
        StatusRepository.INSTANCE.record("Ancoragem");
        idle();
        // The closed screen's views keep their old text, so nothing updates them after destroy.
        assertEquals("Wi-Fi Client", connection.getText().toString());
        assertEquals(shown, signal.getText().toString());
        // Every drawer option box must belong to the new activity.
        for (kotlin.Pair<CheckBox, ?> entry : DrawerMenu.checkBoxEntries) {
            assertSame(activity, entry.getFirst().getContext());
        }
    }

    @Test
    public void wifiCheckAnswersTheStateAtOnce() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // With Wi-Fi already on, the check returns true at once; any pending state check is then
        // cancelled.
        assertTrue(helper.checkWifiEnabled(app));
        helper.cancelWifiStateCheck();
    }

    @Test
    public void aRestartedWifiMonitorStopsTheEarlierLoop() throws Exception {
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        // Two monitors are started back to back, each on its own counting context.
        helper.startWifiMonitor(countingWifiReads(first));
        helper.startWifiMonitor(countingWifiReads(second));
        // Gives the monitor loops 5.5 s of real time to run.
        Thread.sleep(5500);
        // The earlier loop reads at most once, at its start; the restarted one goes on.
        assertTrue(second.get() > 0);
        assertTrue(first.get() <= 1);
    }

    private Context countingWifiReads(AtomicInteger reads) {
        // Counts each WIFI_SERVICE lookup and passes every lookup on unchanged.
        return new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                if (Context.WIFI_SERVICE.equals(name)) {
                    reads.incrementAndGet();
                }
                return super.getSystemService(name);
            }
        };
    }
}
