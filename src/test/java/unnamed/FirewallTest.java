/*
 * Robolectric tests of the installed-app list and of the firewall check, judged by what the
 * Firewall singleton recorded from its last call (lastEnabled, lastRules, lastApps). Packages are
 * installed into the shadow package manager, then FirewallController.runFirewallCheck, a Kotlin
 * suspend function, runs to completion under runBlocking. The last test swaps AppListCollector's
 * static instance by reflection for one whose package manager throws, and restores the saved one
 * in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The firewall rules and the installed app list, against the Firewall stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirewallTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Puts the label in nonLocalizedLabel so it is returned as given, with no resource lookup.
     */
    private void install(String packageName, CharSequence label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Each element is cast to Rule and only its first name is kept, so every rule needs at least
     * one name and the list must not be null.
     */
    private static List<String> names(List<?> rules) {
        List<String> names = new ArrayList<>();
        for (Object rule : rules) {
            names.add(((Rule) rule).getNames().get(0));
        }
        return names;
    }

    private void check(boolean enabled) throws InterruptedException {
        FirewallController controller = new FirewallController(app);
        // runBlocking holds the test thread until the suspend call finishes, so the assertions see
        // the finished check; the lambda hands its continuation straight to the call.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> controller.runFirewallCheck(enabled, continuation));
    }

    @Test
    public void installedAppsAreListedWithTheirSystemFlag() {
        // A styled label is a CharSequence but not a String.
        install("com.example.maps", new SpannableString("Mapas"), 0);
        install("com.example.phone", "Telefone", ApplicationInfo.FLAG_SYSTEM);
        List<InstalledAppInfo> apps = AppListCollector.Companion.getInstance(app).getInstalledApps();
        // The third field is the system flag as text: "0" for flags 0 and "1" for FLAG_SYSTEM; the
        // styled label comes back as the plain string "Mapas".
        assertTrue(apps.contains(new InstalledAppInfo("com.example.maps", "Mapas", "0")));
        assertTrue(apps.contains(new InstalledAppInfo("com.example.phone", "Telefone", "1")));
    }

    @Test
    public void firewallGetsTheDefaultRuleAndTheAppsOrIsTurnedOff() throws Exception {
        install("com.example.maps", "Mapas", 0);
        Firewall firewall = Firewall.getInstance(app);

        check(true);
        assertTrue(firewall.lastEnabled);
        // With the firewall on, the rules include the package-prefix rule and the apps include the
        // installed package.
        assertTrue(names(firewall.lastRules).contains("br.com.dormevex."));
        assertTrue(names(firewall.lastApps).contains("com.example.maps"));

        check(false);
        assertFalse(firewall.lastEnabled);
        // Turning it off records null rules and apps, not empty lists.
        assertNull(firewall.lastRules);
        assertNull(firewall.lastApps);
    }

    @Test
    public void aFailedLoadLeavesTheFirewallAsItWas() throws Exception {
        Firewall firewall = Firewall.getInstance(app);
        // Turning the firewall off first makes lastEnabled false, so the final assertion can only
        // pass if the failed load left it untouched.
        check(false);
        Field collector = AppListCollector.class.getDeclaredField("instance");
        collector.setAccessible(true);
        Object kept = collector.get(null);
        // The package manager of this collector throws, so loading the app list fails inside the
        // check.
        collector.set(null, new AppListCollector(new ContextWrapper(app) {
            @Override
            public PackageManager getPackageManager() {
                throw new IllegalStateException("no package list");
            }
        }));
        try {
            // The check returns normally here; the failure is handled inside the check, as it does
            // not reach the test.
            check(true);
        } finally {
            // Restores the saved collector so later tests use the real one.
            collector.set(null, kept);
        }
        assertFalse(firewall.lastEnabled);
    }
}
