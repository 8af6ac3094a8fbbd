/*
 * Stand-in for the Samsung Knox SDK class of the same name, which only Samsung firmware provides.
 * Its policies refuse, as on a device without an active Knox licence.
 */
package com.samsung.android.knox;

import android.content.Context;

public class EnterpriseDeviceManager {

    private EnterpriseDeviceManager() {
    }

    public static EnterpriseDeviceManager getInstance(Context context) {
        return new EnterpriseDeviceManager();
    }

    public LocationPolicy getLocationPolicy() {
        return new LocationPolicy();
    }
}
