/*
 * Stand-in for the Samsung Knox SDK class of the same name (paid SKL licence), which only Samsung
 * firmware provides. It plays a licence server that refuses every key.
 */
package com.samsung.android.knox.license;

import android.content.Context;

public class KnoxEnterpriseLicenseManager {

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context);
    }

    /** Answers, later, with the Knox licence status broadcast carrying the refusal. */
    public void activateLicense(String licenseKey) {
        // Ignores the key; the real class validates it.
        EnterpriseLicenseManager.refuse(context, "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS",
                "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE");
    }
}
