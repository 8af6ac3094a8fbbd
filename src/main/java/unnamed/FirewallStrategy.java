package unnamed;

import android.content.Context;

/**
 * Whether the firewall is on (USER_ACCESS_OPTIONS bit 4 clear); the facade keeps it. No line of the
 * code reads it back.
 */
public class FirewallStrategy {

    private final Context context;
    private final CarrierSettingsContext carrierContext;
    /**
     * volatile, so a change made by setEnabled is seen by readers on other threads.
     */
    private volatile boolean enabled;

    /**
     * enabled is the starting state; context and carrierContext are only held.
     */
    public FirewallStrategy(Context context, CarrierSettingsContext carrierContext, boolean enabled) {
        this.context = context;
        this.carrierContext = carrierContext;
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
