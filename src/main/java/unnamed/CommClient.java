package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The comm core's client of the local event bus. The bus runs in this process (ServerConnection);
 * nothing in the app connects an external client, so the client keeps its registrations and its
 * started state.
 */
public class CommClient {

    private volatile String appName;
    private LogWriter logger;
    private long logLevel;
    private long logMask;
    private long errorLevel;
    private ClientListener listener;
    /**
     * Copy-on-write, so getRegistered can be iterated while handlers register. The list returned
     * is this live list, not a copy.
     */
    private final List<Object> registered = new CopyOnWriteArrayList<>();
    /**
     * Volatile so isStarted sees start and stop made on other threads.
     */
    private volatile boolean started;

    public CommClient(String appName) {
        this.appName = appName;
    }

    public void init(LogWriter logger, long logLevel, long logMask, long errorLevel) {
        this.logger = logger;
        this.logLevel = logLevel;
        this.logMask = logMask;
        this.errorLevel = errorLevel;
    }

    public void setListener(ClientListener listener) {
        this.listener = listener;
    }

    public ClientListener getListener() {
        return listener;
    }

    public void register(Object handler) {
        // A handler already registered, by equals, is not added a second time.
        if (!registered.contains(handler)) {
            registered.add(handler);
        }
    }

    public List<Object> getRegistered() {
        return registered;
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void stop(long timeoutMs) {
        started = false;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
