package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;

/**
 * One out-of-band file transfer: the queued message it belongs to (the queue's own object, not a
 * copy) and what the server's TransferSessionControlAck gave for it.
 */
public class TransferRequest {

    /**
     * This is the queue's own object, so changes made through it show in the queue.
     */
    private BusMessage message;
    /**
     * Starts at 0.
     */
    private int retryCount;
    /**
     * Null until set from the server's ack.
     */
    private Long sessionId;
    private String url;
    private String user;
    private String password;
    private byte[] md5;

    public BusMessage getMessage() {
        return message;
    }

    public void setMessage(BusMessage message) {
        this.message = message;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The raw 16-byte MD5 digest of the file (downloads). */
    public byte[] getMd5() {
        // Returns the array itself, so changing it changes this request.
        return md5;
    }

    public void setMd5(byte[] md5) {
        this.md5 = md5;
    }
}
