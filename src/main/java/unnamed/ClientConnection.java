package unnamed;

/**
 * A local app's client of the event bus.
 */
public class ClientConnection {

    private final ClientInfo clientInfo;

    public ClientConnection(String appName) {
        this.clientInfo = new ClientInfo(appName);
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    /** What the client told of itself. */
    public static class ClientInfo {
        private final String appName;

        public ClientInfo(String appName) {
            // A null name becomes the empty string, so getAppName never returns null.
            this.appName = appName == null ? "" : appName;
        }

        public String getAppName() {
            return appName;
        }
    }
}
