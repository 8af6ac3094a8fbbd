/*
 * Stand-in for the per-app network filter of a privileged (Knox) device, which cannot be had here.
 * It changes nothing on the device: it logs each update and keeps the last one for a reader.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class Firewall {

    private static Firewall instance;

    public boolean lastEnabled;
    public List<?> lastRules;
    public List<?> lastApps;
    public int updates;

    private Firewall() {
    }

    public static synchronized Firewall getInstance(Context context) {
        if (instance == null) {
            instance = new Firewall();
        }
        return instance;
    }

    public synchronized void update(boolean enabled, List<?> rules, List<?> apps) {
        lastEnabled = enabled;
        lastRules = rules;
        lastApps = apps;
        updates++;
        Log.i("Firewall", "update: enabled=" + enabled + ", rules=" + rules + ", apps=" + apps);
    }
}
