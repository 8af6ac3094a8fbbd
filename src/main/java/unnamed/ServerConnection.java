package unnamed;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-process event hub between the service and the local apps, with the two directions kept
 * apart: send() reaches the client side (the local apps' listeners, addClientListener), post()
 * reaches the service side (addListener of the current connection). Event 12, for instance, means
 * one thing from the service and another from the apps. Listeners run on the caller's thread.
 */
public class ServerConnection {

    /** An event: its number, two numeric and two text arguments, each possibly null. */
    public interface Listener {
        void onEvent(int event, Long key, Long value, String text, String extra);
    }

    /** A listener and the event it waits for; -1 takes every event. */
    private static final class Entry {
        final int event;
        final Listener listener;

        Entry(int event, Listener listener) {
            this.event = event;
            this.listener = listener;
        }
    }

    /**
     * Static: shared by every connection, so apps' listeners outlive stop() and a new connection's
     * send() reaches them.
     */
    private static final CopyOnWriteArrayList<Entry> clientListeners = new CopyOnWriteArrayList<>();
    private static volatile ServerConnection current;

    private final CopyOnWriteArrayList<Entry> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean autoRestart = true;
    private volatile int connectTimeout;
    private volatile int readTimeout;
    private volatile boolean stopped = false;

    /** The newest connection is the one the apps' events go to. */
    public ServerConnection() {
        // A newer connection replaces the current one; stop() on the older one then leaves it in
        // place.
        current = this;
    }

    public static ServerConnection getCurrent() {
        return current;
    }

    public void setAutoRestart(boolean autoRestart) {
        this.autoRestart = autoRestart;
    }

    public void setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /** Adds a service-side listener for one event, or for all with -1. */
    public void addListener(int event, Listener listener) {
        listeners.add(new Entry(event, listener));
    }

    /** Sends an event from the service to the apps; false once stopped. */
    public boolean send(int event, Long key, Long value, String text, String extra) {
        if (stopped) {
            return false;
        }
        deliver(clientListeners, event, key, value, text, extra);
        return true;
    }

    /** Ends the connection: the apps' events no longer reach its listeners. */
    public void stop(int timeoutMs) {
        // Once stopped, send() returns false and post() from the apps no longer reaches this
        // connection.
        stopped = true;
        listeners.clear();
        if (current == this) {
            current = null;
        }
    }

    /** Posts an event from an app to the service; false when no connection is running. */
    public static boolean post(int event, Long key, Long value, String text, String extra) {
        // Read once, so a stop() on another thread cannot null it between the check and the
        // delivery.
        ServerConnection connection = current;
        if (connection == null) {
            return false;
        }
        deliver(connection.listeners, event, key, value, text, extra);
        return true;
    }

    /** Adds an app-side listener for one event, or for all with -1. */
    public static void addClientListener(int event, Listener listener) {
        clientListeners.add(new Entry(event, listener));
    }

    /** Removes the app-side listeners of one event. */
    public static void removeClientListeners(int event) {
        // Iterates a snapshot of the copy-on-write list, so removing during the loop is allowed
        // and each matching entry goes.
        for (Entry entry : clientListeners) {
            if (entry.event == event) {
                clientListeners.remove(entry);
            }
        }
    }

    private static void deliver(CopyOnWriteArrayList<Entry> entries, int event, Long key, Long value, String text, String extra) {
        // A snapshot: listeners added or removed during delivery take effect from the next event.
        for (Entry entry : entries) {
            // Entries registered with -1 receive every event, together with the ones for this
            // exact number.
            if (entry.event == event || entry.event == -1) {
                try {
                    entry.listener.onEvent(event, key, value, text, extra);
                } catch (RuntimeException e) {
                    Log.e("ServerConnection", "Listener of event " + event + " failed", e);
                }
            }
        }
    }
}
