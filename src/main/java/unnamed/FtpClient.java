package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

//
// File Transfer Protocol Client
//

public class FtpClient {
	/**
	 * Control connection; isConnected treats a closed socket as disconnected, and active mode
	 * takes its local address for PORT.
	 */
	public FtpSocket socket;
	public BufferedWriter writer;
	public BufferedReader reader;
	public final int defaultPort = 21;
	public int connectTimeout = 30000;
	public int dataTimeout = 30000;
	public int port = defaultPort;
	public String host = "", username = "", password = "";
	/**
	 * connected turns true only after the whole login sequence succeeds; passive chooses PASV
	 * transfers over PORT transfers.
	 */
	public boolean connected = false, passive = false;
	/**
	 * Last reply seen; each readReply and parseReplyCode overwrites these, so read them right
	 * after the call of interest.
	 */
	public int replyCode = 0;
	public String replyText = "";

	public FtpClient() {
	}

	public FtpClient(NetworkLink proxy) {
		this.proxy = proxy;
	}

	/**
	 * Given to the control socket and to every passive data socket; active data connections are
	 * plain accepted sockets.
	 */
	public NetworkLink proxy = null;

	/**
	 * Only 5xx counts as permanent negative, so callers that test with this let 4xx transient
	 * replies through: 450 gives false here.
	 */
	public static boolean isPermanentNegative(int code) {
		return code >= 500;
	}

	public static boolean isPositiveCompletion(int code) {
		return code >= 200 && code < 300;
	}

	public static boolean isPositiveIntermediate(int code) {
		return code >= 300 && code < 400;
	}

	/**
	 * Returns true at once if already connected. Any refusal in the login sequence closes the
	 * streams and returns false; disconnect sends no QUIT then because connected is still false.
	 * Any exception, including one from a failed refusal cleanup, is wrapped in
	 * FtpRuntimeException.
	 */
	public boolean connect() {

		if (isConnected())
			return true;
		resetReply();

		try {
			InetAddress address = InetAddress.getByName(host);
			socket = new FtpSocket();
			socket.setProxy(proxy);
			socket.setAddress(address);
			socket.setPort(port);
			socket.connect();
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// The server greeting must be 2xx, as in 220, before anything is sent.
			if (!isPositiveCompletion(readReplyCode())) {
				disconnect();
				return false;
			}
			// USER must be answered with 3xx, meaning a password is expected, before PASS is sent.
			if (!isPositiveIntermediate(sendCommand("USER " + username))) {
				disconnect();
				return false;
			}
			if (!isPositiveCompletion(sendCommand("PASS " + password))) {
				disconnect();
				return false;
			}
			// Binary type is only refused on 5xx; a 4xx answer still lets the login succeed.
			if (isPermanentNegative(sendCommand("TYPE I"))) { // trans binario
				disconnect();
				return false;
			}
		} catch (Throwable e) {
			throw new FtpRuntimeException(e);
		}

		connected = true;
		return true;
	}

	/**
	 * If a session is already open, connect returns true without using the new credentials.
	 */
	public boolean login(String username, String password) {
		this.username = username;
		this.password = password;
		return connect();
	}

	/**
	 * Returns true when not connected, otherwise whether QUIT got a 2xx. The finally block clears
	 * connected even when closing throws.
	 */
	public boolean disconnect() {
		boolean ret = true;
		try {
			if (isConnected())
				ret = isPositiveCompletion(sendCommand("QUIT"));
			reader.close();
			writer.close();
			socket.close();
		} catch (Exception e) {
			throw new FtpException("FTP client - disconnect() error!", e);
		} finally {
			connected = false;
		}
		return ret;
	}

	public boolean download(String remoteFile, String localFile, boolean resume) {
		if (!isConnected())
			if (!connect())
				return false;
		if (passive)
			return downloadPassive(remoteFile, localFile, resume);
		else
			return downloadActive(remoteFile, localFile, resume);
	}

	/**
	 * Order matters: PASV first, then RETR is written, the data socket is opened, and only then is
	 * the preliminary reply read. After the data ends, the completion reply is read. The local
	 * socket variable shadows the control-socket field.
	 */
	public final boolean downloadPassive(String remoteFile, String localFile, boolean resume) {
		File tmp = null;
		RandomAccessFile file = null;
		FileOutputStream data2 = null;
		InputStream data3 = null;
		FtpSocket socket = null;
		// One-element arrays serve as out parameters filled by enterPassiveMode.
		String host[] = new String[1];
		int port[] = new int[1];
		try {
			tmp = new File(localFile);
			if (!enterPassiveMode(host, port))
				return false;
			file = new RandomAccessFile(tmp, "rw");
			if (resume) {
				// Resume continues from the local length: a 1024-byte partial file is sought to
				// 1024 and REST 1024 is sent, so new bytes are appended.
				long offset = tmp.length();
				file.seek(offset);
				if (isPermanentNegative(sendCommand("REST " + offset)))
					return false;
			} else
				file.setLength(0);
			writeCommand("RETR " + remoteFile);
			socket = new FtpSocket();
			socket.setAddress(InetAddress.getByName(host[0]));
			socket.setPort(port[0]);
			socket.setProxy(this.proxy);
			socket.connect();
			if (isPermanentNegative(readReplyCode())) {
				return false;
			}
			data3 = socket.getInputStream();
			// The stream shares the RandomAccessFile's descriptor and so writes from the position
			// set above.
			data2 = new FileOutputStream(file.getFD());
			byte[] data = new byte[4096];
			int len;
			while ((len = data3.read(data)) > 0)
				data2.write(data, 0, len);
			// Closing the data socket before reading the final reply; nulling it keeps the finally
			// block from closing it again.
			socket.close();
			socket = null;
			if (isPermanentNegative(readReplyCode()))
				return false;
			return true;
		} catch (FileNotFoundException e) {
			throw new FtpException(e);
		} catch (IOException e) {
			throw new FtpException(e);
		} finally {
			try {
				if (data2 != null)
					data2.close();
				if (file != null)
					file.close();
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
		}
	}

	public final boolean downloadActive(String remoteFile, String localFile, boolean resume) {
		File tmp = null;
		InputStream data = null;
		FileOutputStream chfile = null;
		RandomAccessFile file = null;
		ServerSocket srv = null;
		try {
			tmp = new File(localFile);
			file = new RandomAccessFile(tmp, "rw");
			if (resume) {
				long offset = tmp.length();
				file.seek(offset);
				if (isPermanentNegative(sendCommand("REST " + offset)))
					return false;
			} else
				file.setLength(0);
			// Port 0 lets the system pick a free local port to announce.
			srv = new ServerSocket(0);
			int port = srv.getLocalPort();
			InetAddress inet = socket.getLocalAddress();
			String address = inet.getHostAddress().replace('.', ',');
			address += "," + ((port & 0xFF00) >> 8) + "," + (port & 0xFF);
			if (isPermanentNegative(sendCommand("PORT " + address)))
				return false;
			writeCommand("RETR " + remoteFile);
			// In active mode the preliminary reply comes before accept(); a 4xx or 5xx aborts, so
			// only 1xx replies go ahead to the transfer.
			if (readReplyCode() >= 400)
				return false;
			// accept blocks until the server connects back; the timeout set next applies only to
			// reads on the data socket.
			Socket sock = srv.accept();
			sock.setSoTimeout(dataTimeout);
			data = sock.getInputStream();
			chfile = new FileOutputStream(file.getFD());
			byte[] data2 = new byte[4096];
			int len;
			while ((len = data.read(data2)) > 0)
				chfile.write(data2, 0, len);
			sock.close();
			// The transfer counts as successful unless the completion reply is 5xx.
			return !isPermanentNegative(readReplyCode());
		} catch (FileNotFoundException e) {
			throw new FtpException(e);
		} catch (IOException e) {
			throw new FtpException(e);
		} finally {
			try {
				if (chfile != null)
					chfile.close();
				if (file != null)
					file.close();
				if (srv != null)
					srv.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Sends PASV and takes the port from the last two numbers inside the reply's parentheses. For
	 * "227 Entering Passive Mode (10,0,0,1,19,137)" the port is 19*256+137 = 5001. A 5xx reply
	 * disconnects; a malformed reply only returns false.
	 */
	public final boolean enterPassiveMode(String host[], int port[]) {
		writeCommand("PASV");
		String reply = readReply();
		if (isPermanentNegative(parseReplyCode(reply))) {
			disconnect();
			return false;
		}
		int open = reply.indexOf('(');
		// The closing parenthesis is searched only after the opening one; a missing '(' leaves
		// close at -1.
		int close = open < 0 ? -1 : reply.indexOf(')', open + 1);
		if (close < 0)
			return false;
		String[] address = reply.substring(open + 1, close).split(",");
		if (address.length != 6)
			return false;
		int high, low;
		try {
			high = Integer.parseInt(address[4]);
			low = Integer.parseInt(address[5]);
		} catch (NumberFormatException e) {
			return false;
		}
		// Each port byte must lie in 0..255, so the combined port stays within 0..65535.
		if (high < 0 || high > 255 || low < 0 || low > 255)
			return false;
		// data connections go to the same host as the control connection
		host[0] = this.host;
		port[0] = (high << 8) | low;
		return true;
	}

	public final int sendCommand(String cmd) {
		writeCommand(cmd);
		return readReplyCode();
	}

	/**
	 * FTP commands end in CRLF, and the flush makes sure the command has left before the caller
	 * blocks reading the reply.
	 */
	public final void writeCommand(String cmd) {
		cmd += "\r\n";
		try {
			writer.write(cmd, 0, cmd.length());
			writer.flush();
		} catch (IOException e) {
			throw new FtpException(e);
		}
	}

	/**
	 * Clears the connected flag lazily once the control socket has been closed.
	 */
	public boolean isConnected() {
		if (connected && (socket == null || !socket.isOpen()))
			connected = false;
		return connected;
	}

	public int getReplyCode() {
		return replyCode;
	}

	public String getReplyText() {
		return replyText;
	}

	public int getPort() {
		return port;
	}

	public final String readReply() {
		StringBuffer buf = new StringBuffer();
		try {
			String line = reader.readLine();
			buf.append(line);
			// A fourth character of '-' marks a multi-line reply, so lines are read until its last
			// one, which starts with the same code and a space. The lines are joined with "\n" and
			// stored in replyText.
			while (buf.length() > 3 && buf.charAt(3) == '-' && !line.startsWith(buf.substring(0, 3) + " ")) {
				line = reader.readLine();
				buf.append("\n");
				buf.append(line);
			}
			return (replyText = buf.toString());
		} catch (IOException e) {
			throw new FtpException(e);
		}
	}

	public final int readReplyCode() {
		return parseReplyCode(readReply());
	}

	/**
	 * Takes the first three characters as the code; a shorter or non-numeric reply throws the
	 * usual String or NumberFormatException.
	 */
	public final int parseReplyCode(String reply) {
		return (replyCode = Integer.parseInt(reply.substring(0, 3)));
	}

	/**
	 * Called before connecting so stale values from an earlier session are not mistaken for new
	 * ones.
	 */
	public final void resetReply() {
		replyCode = 0;
		replyText = "";
	}

	public void setPassive(boolean pasv) {
		this.passive = pasv;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean upload(String remoteFile, String localFile, boolean resume) {
		if (!isConnected())
			if (!connect())
				return false;
		if (passive)
			return uploadPassive(remoteFile, localFile, resume);
		else
			return uploadActive(remoteFile, localFile, resume);
	}

	/**
	 * The local file is opened read-only. On resume, the remote size from SIZE decides how much to
	 * skip, and the local file is sought there so only the rest is sent.
	 */
	public final boolean uploadActive(String remoteFile, String localFile, boolean resume) {
		File tmp = null;
		OutputStream data = null;
		FileInputStream chfile = null;
		RandomAccessFile file = null;
		ServerSocket srv = null;
		try {
			tmp = new File(localFile);
			file = new RandomAccessFile(tmp, "r");
			if (resume) {
				String reply;
				long offset = 0;
				writeCommand("SIZE " + remoteFile);
				reply = readReply();
				if (isPositiveCompletion(parseReplyCode(reply)))
					offset = Long.parseLong(reply.substring(4));
				file.seek(offset);
				if (isPermanentNegative(sendCommand("REST " + offset)))
					return false;
			}
			srv = new ServerSocket(0);
			int port = srv.getLocalPort();
			InetAddress inet = socket.getLocalAddress();
			String address = inet.getHostAddress().replace('.', ',');
			address += "," + ((port & 0xFF00) >> 8) + "," + (port & 0xFF);
			if (isPermanentNegative(sendCommand("PORT " + address)))
				return false;
			writeCommand("STOR " + remoteFile);
			if (readReplyCode() >= 400)
				return false;
			Socket sock = srv.accept();
			sock.setSoTimeout(dataTimeout);
			data = sock.getOutputStream();
			chfile = new FileInputStream(file.getFD());
			byte[] data2 = new byte[4096];
			int len;
			// Copies until the local file is exhausted; read returns -1 at its end.
			while ((len = chfile.read(data2)) > 0)
				data.write(data2, 0, len);
			// Closing the data socket marks the end of the upload for the server before its
			// completion reply is read.
			sock.close();
			return !isPermanentNegative(readReplyCode());
		} catch (FileNotFoundException e) {
			throw new FtpException(e);
		} catch (IOException e) {
			throw new FtpException(e);
		} finally {
			try {
				if (chfile != null)
					chfile.close();
				if (file != null)
					file.close();
				if (srv != null)
					srv.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Follows the same order as downloadPassive: PASV first, then the resume offset from SIZE and
	 * REST, then STOR before the data connection is opened.
	 */
	public final boolean uploadPassive(String remoteFile, String localFile, boolean resume) {
		File tmp = null;
		RandomAccessFile file = null;
		FileInputStream chfile = null;
		OutputStream data = null;
		FtpSocket socket = null;
		String host[] = new String[1];
		int port[] = new int[1];
		try {
			tmp = new File(localFile);
			if (!enterPassiveMode(host, port))
				return false;
			file = new RandomAccessFile(tmp, "r");
			if (resume) {
				String reply;
				long offset = 0;
				writeCommand("SIZE " + remoteFile);
				reply = readReply();
				if (isPositiveCompletion(parseReplyCode(reply)))
					offset = Long.parseLong(reply.substring(4));
				file.seek(offset);
				if (isPermanentNegative(sendCommand("REST " + offset)))
					return false;
			}
			writeCommand("STOR " + remoteFile);
			socket = new FtpSocket();
			socket.setAddress(InetAddress.getByName(host[0]));
			socket.setPort(port[0]);
			socket.setProxy(this.proxy);
			socket.connect();
			if (isPermanentNegative(readReplyCode()))
				return false;
			data = socket.getOutputStream();
			chfile = new FileInputStream(file.getFD());
			byte[] data2 = new byte[4096];
			int len;
			while ((len = chfile.read(data2)) > 0)
				data.write(data2, 0, len);
			// Closing the socket ends the upload, and nulling it stops the finally block from
			// closing it twice.
			socket.close();
			socket = null;
			if (isPermanentNegative(readReplyCode()))
				return false;
			return true;
		} catch (FileNotFoundException e) {
			throw new FtpException(e);
		} catch (IOException e) {
			throw new FtpException(e);
		} finally {
			try {
				if (chfile != null)
					chfile.close();
				if (file != null)
					file.close();
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
		}
	}
}
