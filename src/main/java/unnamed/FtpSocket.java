package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP socket to one address and port, opened through a network link. When the link is a
 * NetworkAccess, connect() brings that network up and binds the socket to it first; any other link,
 * or none, gives a plain socket.
 */
public class FtpSocket {

    public NetworkLink proxy;
    public boolean keepAlive;
    public InetAddress address;
    public int port;
    /** Connect and read timeout in ms; FtpClient never sets one, so it starts finite. */
    public int timeout = 30000;
    public Socket socket;

    public FtpSocket() {
    }

    /** keepAlive is only stored; nothing reads it. */
    public FtpSocket(NetworkAccess access, boolean keepAlive) {
        this.proxy = access;
        this.keepAlive = keepAlive;
    }

    public void setProxy(NetworkLink proxy) {
        this.proxy = proxy;
    }

    public NetworkLink getNetworkLink() {
        return proxy;
    }

    public void setAddress(InetAddress address) {
        this.address = address;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTimeout(int timeoutMs) {
        this.timeout = timeoutMs;
    }

    public synchronized void connect() throws IOException {
        // Closes any earlier socket first, so a reconnect never leaves two open; socket stays null
        // until the new one is connected.
        close();
        Socket s = new Socket();
        try {
            if (proxy instanceof NetworkAccess) {
                NetworkAccess access = (NetworkAccess) proxy;
                // The network is brought up before binding, and the socket is bound before
                // connect, so the connection goes out over that network.
                access.reconnectWifi();
                access.bindSocket(s, 0, null);
            }
            // One timeout bounds the connect and, through setSoTimeout, every later read; 0 would
            // mean wait forever.
            s.connect(new InetSocketAddress(address, port), timeout);
            s.setSoTimeout(timeout);
        } catch (IOException | RuntimeException e) {
            // On any failure the new socket is closed and the field stays null, so isOpen()
            // reports false.
            s.close();
            throw e;
        }
        socket = s;
    }

    /**
     * Needs a connected socket: before connect() or after close() the field is null and this
     * throws NullPointerException.
     */
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public synchronized void close() throws IOException {
        // The field is cleared before closing, so it is empty even when close() throws.
        Socket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }

    public boolean isOpen() {
        // Read once into a local: close() may clear the field from another thread, since this
        // method is not synchronized.
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public InetAddress getLocalAddress() {
        return socket.getLocalAddress();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }
}
