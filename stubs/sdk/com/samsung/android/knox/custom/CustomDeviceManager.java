/*
 * Stand-in for the Samsung Knox SDK class of the same name, which only Samsung firmware provides.
 * Its settings manager refuses, as on a device without an active Knox licence.
 */
package com.samsung.android.knox.custom;

public class CustomDeviceManager {

    private CustomDeviceManager() {
    }

    public static CustomDeviceManager getInstance() {
        return new CustomDeviceManager();
    }

    public SettingsManager getSettingsManager() {
        return new SettingsManager();
    }
}
