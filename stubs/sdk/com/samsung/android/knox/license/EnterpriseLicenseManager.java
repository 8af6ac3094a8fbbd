/*
 * Stand-in for the Samsung Knox SDK class of the same name (free ELM licence), which only Samsung
 * firmware provides. It plays a licence server that refuses every key.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {

    /** Error code of every answer: never 0 (success). */
    public static final int REFUSED = 999;

    private final Context context;

    private EnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager(context);
    }

    /** Answers, later, with the free licence status broadcast carrying the refusal. */
    public void activateLicense(String licenseKey) {
        // The key is ignored here; the real SDK validates it with the licence server.
        refuse(context, "com.samsung.android.knox.intent.action.LICENSE_STATUS",
                "com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE");
    }

    /** Sends the status broadcast to the app itself, so its not-exported receivers get it. */
    static void refuse(Context context, String action, String errorCodeExtra) {
        Intent status = new Intent(action);
        status.setPackage(context.getPackageName());
        status.putExtra(errorCodeExtra, REFUSED);
        context.sendBroadcast(status);
    }
}
