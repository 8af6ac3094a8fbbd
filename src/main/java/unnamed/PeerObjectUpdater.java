/*
 * A lazily created updater per CommManager, held in a WeakHashMap so an entry can go once its
 * manager is no longer referenced elsewhere; each keeps the time, in ms, of the last check-updates
 * request noted.
 */
package unnamed;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps, per comm manager, when the last peer-object check-updates request was queued.
 */
public class PeerObjectUpdater {

    private static final Map<CommManager, PeerObjectUpdater> instances = new WeakHashMap<>();

    /**
     * 0 until onCheckUpdatesSent is first called.
     */
    private volatile long lastCheckSentMs;

    public static synchronized PeerObjectUpdater getInstance(CommManager app) {
        PeerObjectUpdater updater = instances.get(app);
        if (updater == null) {
            updater = new PeerObjectUpdater();
            instances.put(app, updater);
        }
        return updater;
    }

    public void onCheckUpdatesSent() {
        lastCheckSentMs = Clock.currentTimeMillis();
    }

    public long getLastCheckSentMs() {
        return lastCheckSentMs;
    }
}
