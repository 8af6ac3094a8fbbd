package br.com.dormevex.jatmobilecommsvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** The ids the code uses as numbers resolve, and the manifest gives the service its actions. */
    @Test
    public void numericIdsAndServiceResolve() {
        Context context = RuntimeEnvironment.getApplication();
        // PermissionHelper's first-run key is the option the first-run dialog writes.
        assertEquals(context.getString(R.string.label_3_title), context.getString(2131689585));
        assertEquals(context.getString(R.string.samsung_hotspot), context.getString(R.string.option_log_enable));
        // KnoxLicenseActivator's paid and free texts for code 101, and its last paid id.
        assertEquals("101", context.getString(2131689559));
        assertEquals("101", context.getString(2131689545));
        assertEquals("206", context.getString(2131689563));
        assertNotNull(context.getDrawable(R.drawable.sefaz));
        // setPackage limits the lookup to this app, so exactly one of its services must declare
        // the Start action; none or two fails.
        Intent start = new Intent("br.com.dormevex.jATMobileCommSvc.Start").setPackage(context.getPackageName());
        assertEquals(1, context.getPackageManager().queryIntentServices(start, 0).size());
    }
}
