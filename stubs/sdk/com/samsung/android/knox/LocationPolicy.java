/*
 * Stand-in for the Samsung Knox SDK location policy, which only Samsung firmware provides.
 * Without an active Knox licence every call is refused.
 */
package com.samsung.android.knox;

public class LocationPolicy {

    public boolean startGPS(boolean start) {
        throw new SecurityException("Knox location policy: no active Knox licence");
    }
}
