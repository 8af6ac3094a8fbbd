/*
 * Drives MainActivity's assistance switch on a device reported as Samsung. A wrong password only
 * toasts. The right one registers both Knox licence receivers and shows a progress dialog.
 * Clicking a ticked switch only shows a notice. The refusal test plays the device-admin screen,
 * then waits for the licence task and checks what is left behind: the admin removed, parameter 430
 * unchanged and key-editing buttons offered. Each test opens the database and grants permissions
 * in setUp. The activity's private licence flow is reached by reflection, and tearDown closes the
 * database.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenTest.await;
import static unnamed.ScreenTest.click;
import static unnamed.ScreenTest.latestDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import br.com.dormevex.activities.MainActivity;
import br.com.dormevex.knox.SampleAdminReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The assistance mode (Knox licence, always refused by the stand-in) through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AssistanceTest {

    /**
     * The text enterPassword types for the accepting path; any other text, such as "wrong", must
     * give the error toast and leave the switch unticked.
     */
    private static final String PASSWORD = "<ASSISTANCE_PASSWORD>";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used to read whether the admin component is active once the licence flow has ended.
     */
    private final DevicePolicyManager policy = app.getSystemService(DevicePolicyManager.class);
    /**
     * The SampleAdminReceiver component that setActiveAdmin and isAdminActive both refer to.
     */
    private final ComponentName admin = new ComponentName(app, SampleAdminReceiver.class);

    @Before
    public void setUp() {
        // Opens the database behind ParamStore, which the tests read and write through parameter
        // numbers and lists.
        TestDb.open();
        // With the Choreographer paused, frame callbacks wait until the tests idle the main
        // looper.
        ShadowChoreographer.setPaused(true);
        // Gives code that reads Wi-Fi scan results an empty list instead of nothing.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        // Grants the app's permissions so MainActivity opens without a permission prompt.
        ScreenTest.allowAll(app);
        // The Samsung switch shows on a Samsung device with its option on.
        ShadowBuild.setManufacturer("samsung");
        ScreenTest.option(app, app.getString(R.string.samsung_hotspot), "show");
    }

    @After
    public void tearDown() {
        // Closes the database opened in setUp so the next test opens its own session.
        TestDb.close();
    }

    private SwitchCompat samsungSwitch() {
        // The switch is reached through the WifiHotspotHelper singleton, not through the
        // activity's view tree.
        return WifiHotspotHelper.INSTANCE.getSamsungCheckBox();
    }

    /** Clicks the unticked switch and answers the password dialog. */
    private void enterPassword(String password) {
        samsungSwitch().performClick();
        // The click opens a password dialog whose content view holds the EditText as its first
        // child.
        AlertDialog dialog = latestDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(password);
        // Confirming hands the typed text to the activity's password check.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static KnoxLicenseActivator activator(MainActivity activity) throws Exception {
        // licenseReceivers is private, so reflection reads it. The cast assumes the field holds
        // the KnoxLicenseActivator started by the right password.
        Field field = MainActivity.class.getDeclaredField("licenseReceivers");
        field.setAccessible(true);
        return (KnoxLicenseActivator) field.get(activity);
    }

    private boolean registered(Class<?> receiver, String action) {
        // True when any receiver the shadow application records is of the given class and its
        // filter lists the action. Otherwise every registration is scanned and false is returned.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.isInstance(wrapper.broadcastReceiver) && wrapper.intentFilter.hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void assistanceSwitchAsksThePasswordAndCannotBeUnticked() throws Exception {
        // The licence flow itself is the next test's.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // The no-op executor drops every AsyncTask submitted, so the licence task never starts in
        // this test and only the dialogs are checked.
        MainActivity activity = ScreenTest.open();
        // Runs posted main-thread work so the switch is built and shown before it is clicked.
        ScreenTest.idle();

        enterPassword("wrong");
        assertEquals(app.getString(R.string.assistence_pswd_error), ShadowToast.getTextOfLatestToast());
        assertFalse(samsungSwitch().isChecked());

        // The right password registers one receiver per licence status action and leaves a
        // progress dialog showing while the licence task would run.
        enterPassword(PASSWORD);
        assertTrue(registered(KnoxLicenseActivator.KnoxLicenseReceiver.class, "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS"));
        assertTrue(registered(KnoxLicenseActivator.ElmLicenseReceiver.class, "com.samsung.android.knox.intent.action.LICENSE_STATUS"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertTrue(activator(activity) != null);

        // With the switch ticked, a click is an attempt to untick it. The activity answers with a
        // notice, and after it is confirmed the switch stays ticked.
        samsungSwitch().setChecked(true);
        samsungSwitch().performClick();
        AlertDialog notice = latestDialog();
        assertEquals(app.getString(R.string.assistence_close), shadowOf(notice).getMessage().toString());
        click(notice, AlertDialog.BUTTON_POSITIVE);
        assertTrue(samsungSwitch().isChecked());
    }

    @Test
    public void refusedLicencesRemoveTheAdminAndOfferKeyEditing() throws Exception {
        // One key per licence kind is stored in parameters 477 and 481 of list 1 before the
        // activity opens, so the licence task has both to try.
        ParamStore.setValue(477, 1, "ELM-MADE-UP-KEY");
        ParamStore.setValue(481, 1, "SKL-MADE-UP-KEY");
        // Kept to show at the end that refused licences leave parameter 430 unchanged.
        String licence = ParamStore.getValue(430, 1);
        MainActivity activity = ScreenTest.open();
        ScreenTest.idle();
        enterPassword(PASSWORD);

        // The admin step: the system screen is asked for and the user accepts it.
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000));
        // The admin request is an activity-for-result with request code 1. The test plays the
        // system screen by activating the admin and returning RESULT_OK.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(1, request.requestCode);
        // The admin is made active before the result is delivered, so the activity finds it active
        // when handling that result.
        shadowOf(policy).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(request.intent, MainActivity.RESULT_OK, null);

        KnoxLicenseActivator flow = activator(activity);
        // No executor override here, so the licence task really runs. The test polls for up to 60
        // s until it is FINISHED, after which get() returns at once.
        assertTrue(await(() -> flow.getStatus() == android.os.AsyncTask.Status.FINISHED, 60000));
        assertEquals(Boolean.FALSE, flow.get());
        assertNotEquals("1", flow.getResult());
        // Both licence kinds were refused. After that the admin is deactivated again and parameter
        // 430 is not rewritten.
        assertTrue(flow.elmError && flow.sklError);
        assertFalse(policy.isAdminActive(admin));
        assertEquals(licence, ParamStore.getValue(430, 1));

        // The dialog that closes the flow offers editing of each key: the negative button for the
        // paid licence, the neutral one for the free licence.
        AlertDialog status = latestDialog();
        assertTrue(status.isShowing());
        assertEquals("Editar licença Knox paga", status.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Editar licença Knox gratuita", status.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void editedKeyIsStoredInItsList() {
        MainActivity activity = ScreenTest.open();
        // Calls showLicenseErrorDialog("SKL") on a new activator directly, without the password or
        // the licence task.
        new KnoxLicenseActivator(activity).showLicenseErrorDialog("SKL");
        AlertDialog dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("SKL-TYPED-KEY");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The SKL dialog writes only parameter 481 of list 1; parameter 477 keeps the empty value
        // it had.
        assertEquals("SKL-TYPED-KEY", ParamStore.getValue(481, 1));
        assertEquals("", ParamStore.getValue(477, 1));
    }

    @Test
    public void samsungSwitchShowsUncheckedWhileTheLicenceIsRefused() {
        // The admin is active and the switch is ticked by hand, yet updateViews keeps the switch
        // visible but unticks it, since the licence stays refused.
        shadowOf(policy).setActiveAdmin(admin);
        MainActivity activity = ScreenTest.open();
        samsungSwitch().setChecked(true);
        activity.updateViews();
        ScreenTest.idle();
        assertEquals(android.view.View.VISIBLE, samsungSwitch().getVisibility());
        assertFalse(samsungSwitch().isChecked());
    }
}
