package unnamed;

/**
 * The server session's socket: an FtpSocket under the name NetworkConnector uses.
 */
public class SocketAdapter extends FtpSocket {

    public SocketAdapter() {
    }

    public SocketAdapter(NetworkAccess access, boolean keepAlive) {
        // Passes the network access and the keep-alive choice on to FtpSocket.
        super(access, keepAlive);
    }
}
