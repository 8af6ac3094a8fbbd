/*
 * Launcher for the FTP server that out-of-band file transfers reach: a real Apache FtpServer
 * (org.apache.ftpserver:ftpserver-core, test scope) on 127.0.0.1 with one user whose home is a
 * local folder. The tests start it on port 0; main() starts it from the command line (README).
 */
package unnamed;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public final class FtpHost {

    public final File home;
    public final String user;
    public final String password;
    private final FtpServer server;
    private final int port;

    private FtpHost(File home, String user, String password, FtpServer server, int port) {
        this.home = home;
        this.user = user;
        this.password = password;
        this.server = server;
        this.port = port;
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with one user that may write in home. */
    public static FtpHost start(File home, String user, String password, int port) throws Exception {
        home.mkdirs();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser account = new BaseUser();
        account.setName(user);
        account.setPassword(password);
        account.setHomeDirectory(home.getAbsolutePath());
        account.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(account);
        serverFactory.setUserManager(users);

        FtpServer server = serverFactory.createServer();
        server.start();
        return new FtpHost(home, user, password, server,
                serverFactory.getListener("default").getPort());
    }

    public int getPort() {
        return port;
    }

    /** The URL of a file in the home folder, as the comm server hands it out. */
    public String url(String file) {
        return "ftp://127.0.0.1:" + port + "/" + file;
    }

    public void stop() {
        server.stop();
    }

    /** Arguments: [home folder [port [user [password]]]]; defaults ./ftp-home, 2121, user, secret. */
    public static void main(String[] args) throws Exception {
        File home = new File(args.length > 0 ? args[0] : "ftp-home");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 2121;
        String user = args.length > 2 ? args[2] : "user";
        String password = args.length > 3 ? args[3] : "secret";
        FtpHost host = start(home, user, password, port);
        System.out.println("FTP server on 127.0.0.1:" + host.getPort() + ", user " + user + ", home "
                + home.getAbsolutePath() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
