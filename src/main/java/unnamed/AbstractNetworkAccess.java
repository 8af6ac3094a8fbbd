package unnamed;

import android.os.Build;

/**
 * Base of the network accesses: keeps the listener, the timeout and the user-access flag, and tells
 * the listener of each step.
 */
public abstract class AbstractNetworkAccess implements NetworkAccess {

    /**
     * May be null; then each notice is dropped.
     */
    public ConnectionListener listener;
    /**
     * In milliseconds; stored as given and not checked.
     */
    public long timeout;
    public boolean userAccessEnabled;

    @Override
    public void setConnectionListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTimeout(long timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    @Override
    public void setUserAccessEnabled(boolean enabled) {
        this.userAccessEnabled = enabled;
    }

    @Override
    public boolean isConnected() {
        // Each subclass decides this through isConnectedToTargetNetwork.
        return isConnectedToTargetNetwork();
    }

    /**
     * Tells the listener before the connection attempt.
     */
    public void onConnecting() {
        if (listener != null) {
            listener.onBeforeConnect();
        }
    }

    /**
     * Tells the listener once the access is up.
     */
    public void onConnected() {
        if (listener != null) {
            listener.onAfterConnect();
        }
    }

    /** Nothing is told before the access goes down; listeners hear onDisconnected after. */
    public void onDisconnecting() {
    }

    public void onDisconnected() {
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    /** Below Android Q a network is joined through the saved configurations, not a request. */
    public boolean requestNetworkIsLegacy() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
