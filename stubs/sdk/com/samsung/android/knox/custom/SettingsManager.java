/*
 * Stand-in for the Samsung Knox SDK custom settings manager, which only Samsung firmware provides.
 * Without an active Knox licence every call is refused.
 */
package com.samsung.android.knox.custom;

public class SettingsManager {

    public int setAdbState(boolean enabled) {
        throw new SecurityException("Knox settings manager: no active Knox licence");
    }
}
