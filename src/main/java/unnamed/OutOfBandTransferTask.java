/*
 * Moves files for out-of-band messages over FTP from a background task. enqueue appends a
 * TransferRequest to the shared list, and doWork works through the list from its head, calling
 * transferMessage on each request. transferMessage parses the request URL and then uploads the
 * message's local file for forward messages, or downloads into a per-message folder and checks its
 * MD5. doWork stores the returned status on the message through the message queue.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.jdbaccesslib.dbobjects.DbMessage;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OutOfBandTransferTask extends RepeatingTask {

	public CommManager app;
	/**
	 * A new client replaces this one on each upload or download, so after a failed download
	 * transferMessage reads that attempt's reply code here.
	 */
	public FtpClient ftpClient = null;
	/**
	 * Pending requests; every access in this class synchronizes on this list.
	 */
	public List<TransferRequest> queue = new ArrayList<>();



	public OutOfBandTransferTask(CommManager application) {
		super(10000L, OutOfBandTransferTask.class.getSimpleName());
		app = application;
		this.ftpClient = new FtpClient(app.getNetworkLink());
		resetPendingStatuses();
	}



	@Override
	public void doWork() {
		// An exception, including ConnectionFailedException from the FTP helpers, is logged and
		// ends this run; the head request stays queued with its raised retry count.
		try {
			for (;;) {

				TransferRequest r = null;
				// The head is only read here and is removed after it is handled, so enqueue can
				// keep appending under the same lock during a transfer.
				synchronized (queue) {
					if (queue.size() > 0) {
						r = queue.get(0);
					}
				}
				if (r == null) {
					break;
				}
				r.setRetryCount(r.getRetryCount() + 1);

				// The count rises before each attempt, so the attempt that would take it to 9 is
				// not made: the message is stored with -5599, status 22 is sent with its code, and
				// the request is dropped.
				if (r.getRetryCount() > 8) {
					BusMessage message = r.getMessage();
					message.setOutOfBandNumMsgStatus(-5599);

					app.getMessageQueue().updateMessage(
							message,
							null,
							message
									.getOutOfBandNumMsgStatus(),
							message
									.getOutOfBandSessionId(),
							message
									.getOutOfBandFilename(),
							null, null, null, null,
							null, message.getMessageId(), null);

					app.sendStatus(
							22,
							message.getCode(), -5599L);
					synchronized (queue) {
						queue.remove(r);
					}
					break;
				}

				int transferResult = transferMessage(r);

				// Result 5 leaves the request at the head and ends this run, so it is tried again
				// on a later doWork call.
				if (transferResult == 5) {
					break;
				}

				// Every other result, including 3 from a finished transfer and negative codes, is
				// stored as the message's status, and the request leaves the list.
				BusMessage message = r.getMessage();
				message.setOutOfBandNumMsgStatus(transferResult);

				app.getMessageQueue().updateMessage(
						message, null,
						message.getOutOfBandNumMsgStatus(),
						message.getOutOfBandSessionId(),
						message.getOutOfBandFilename(), null,
						null, null, null, null, message.getMessageId(),
						null);
				synchronized (queue) {
					queue.remove(r);
				}

			}
		} catch (Throwable t) {
			CommLog.logErrorFormatted(
					4L,
					t,
					"ERROR %s: ",
					getClass().getSimpleName());
		}
	}



	public void enqueue(TransferRequest transferRequest) {
		DbMessage message = transferRequest.getMessage();
		if (message.getOutOfBandNumMsgStatus()
				.intValue() == 1) {
			message
					.setOutOfBandNumMsgStatus(2);

		}
		synchronized (queue) {
			queue.add(transferRequest);
		}
		interruptIfIdle();
	}



	/**
	 * Runs from the constructor while the request list is still empty, so any stored out-of-band
	 * message still at status 2 (set by enqueue) is put back to 1 and written through the cursor.
	 * The handler stays locked for the whole scan and is unlocked even if a step throws. The local
	 * named queue here is the message handler, not the request list.
	 */
	public final void resetPendingStatuses() {
		MessageHandler queue = app.getMessageQueue();
		queue.sendReadReceipts();
		queue.lock();
		try {
			MessageCursorHolder.MessageCursor messageCursor = queue.openCursor();
			while (messageCursor.hasNext()) {
				BusItemSend send = (BusItemSend) messageCursor
						.next();
				if (send.getItemType() != 1) {
					continue;
				}
				DbMessage busMessage = (BusMessage) send.getItem();
				if (!busMessage
						.getIsOutOfBandMessage()) {
					continue;
				}

				Integer outOfBandNumMsgStatus = busMessage
						.getOutOfBandNumMsgStatus();
				if (outOfBandNumMsgStatus.intValue() == 2) {

					busMessage
							.setOutOfBandNumMsgStatus(1);

					messageCursor.updateCurrent();
				}

			}
		} finally {
			queue.unlock();
		}
	}



	/**
	 * Drops the old client and logs in with a new passive-mode one. A failed login returns false
	 * with no log line. A false result from the download is logged with the server reply. An
	 * exception disconnects and is rethrown as ConnectionFailedException.
	 */
	public final boolean downloadFile(TransferRequest request, String host, int port, String url, String fileLocalPath) {

		CommLog.logFormatted(
				1L,
				"OutOfBandMessage: Downloading file \"%s\" to \"%s\", try: #%d",
				url, fileLocalPath, request.getRetryCount());

		if (ftpClient.isConnected()){
			ftpClient.disconnect();
		}

		CommLog.logFormatted(
				1L,
				"OutOfBandMessage: Ftp server: %s:%d",
				host, port);

		ftpClient = new FtpClient(app.getNetworkLink());

		ftpClient.setPassive(true);
		ftpClient.setHost(host);
		ftpClient.setPort(port);

		boolean ret = ftpClient.login(request.getUser(), request.getPassword());

		if (!ret) {
			return ret;
		}

		try {
			ret = ftpClient.download(url, fileLocalPath, true);
			if (!ret) {
				CommLog
						.logFormatted(
								4L,
								"Can't donwload file \"%s\"! Server result: \"%s\"",
								url, ftpClient.getReplyText());
			} else {
				CommLog.logFormatted(
						1L,
						"OutOfBandMessage: Downloading file \"%s\" done!", url);
			}
		} catch (Exception e) {
			ftpClient.disconnect();
			throw new ConnectionFailedException(e);
		}
		return ret;
	}

	/**
	 * Same connection steps as downloadFile, but sends fileLocalPath to url on the server.
	 */
	public final boolean uploadFile(TransferRequest request, String host, int port, String url, String fileLocalPath) {
		CommLog.logFormatted(
				1L,
				"OutOfBandMessage: Uploading file \"%s\" to \"%s\", try: #%d",
				fileLocalPath, url, request.getRetryCount());

		if (ftpClient.isConnected()){
			ftpClient.disconnect();
		}

		CommLog.logFormatted(
				1L,
				"OutOfBandMessage Ftp server: %s:%d",
				host, port);

		ftpClient = new FtpClient(app.getNetworkLink());

		ftpClient.setPassive(true);
		ftpClient.setHost(host);
		ftpClient.setPort(port);

		boolean ret = ftpClient.login(request.getUser(), request.getPassword());

		if (!ret){
			return ret;
		}

		try  {
			ret = ftpClient.upload(url, fileLocalPath, true);
			if (!ret) {
				CommLog.logFormatted(
						4L,
						"Can't upload file \"%s\"! Server result: \"%s\"",
						url, ftpClient.getReplyText());
			} else {
				CommLog.logFormatted(
						1L,
						"OutOfBandMessage: Uploading file \"%s\" done!",
						fileLocalPath);
			}
		} catch (Exception e) {
			ftpClient.disconnect();
			throw new ConnectionFailedException(e);
		}
		return ret;
	}



	/**
	 * Returns the status that doWork stores: 3 for a finished transfer, 5 to retry, or a negative
	 * code. -5599 covers a malformed URL, a folder that can't be made, a path leaving the download
	 * folder, and any protocol but ftp.
	 */
	public final int transferMessage(TransferRequest request) {

		DbMessage message = request.getMessage();
		String server, path, file, protocol;
		int port;
		int state;

		URL url;
		try {
			String urlString;
			// "\h" in the URL stands for the default server address
			if (request.getUrl().contains("\\h")) {
				String str = request.getUrl();
				urlString = request.getUrl().replace("\\h", "10.202.102.33");
				CommLog.log(1, String.format("replace %s by %s", str, urlString));
			}
			else {
				urlString = request.getUrl();
			}
			CommLog.log(1, "URL is: " + urlString);
			url = new URL(urlString);

		} catch (MalformedURLException e) {
			CommLog.logFormatted(
					4L,
					"ERROR %s: malformed URL \"%s\"!",
					getClass().getSimpleName(), request
							.getUrl());

			return -5599;
		}

		protocol = CodecUtils.valueOrDefault(
				url.getProtocol(), "")
				.toLowerCase();
		server = url.getHost();
		if (url.getPort() == -1) {
			port = url.getDefaultPort();
		} else {
			port = url.getPort();
		}

		path = CodecUtils.valueOrDefault(
				url.getFile(), "");
		if (path.length() > 0 &&
				path.charAt(0) == File.separatorChar) {
			path = path.substring(1);
		}

		// With no path, the remote name is the last part of the stored filename; for example,
		// /sd/out/photo.jpg gives photo.jpg.
		if (path.length() == 0) {
			file = new File(
					message
							.getOutOfBandFilename())
					.getName();
		} else {
			file = path;
		}

		if ("ftp".compareTo(protocol) == 0) {

			if (message.getIsForward()) {

				String filePath = message
						.getOutOfBandFilename();

				File localFile = new File(filePath);

				if (!localFile.exists()) {
					return -5561;
				}

				if (localFile
						.length() > ((Long) ServiceSettings.OUT_OF_BAND_MAX_FILE_SIZE
						.getValue())
						.longValue()) {
					return -5531;
				}

				if (uploadFile(
						request, server,
						port, file, filePath)) {

					state = 3;
				} else {

					state = 5;
				}
			} else {

				File localFile;

				// Downloads go to DATA_PATH + "Received/<code padded to six digits>/", for example
				// code 42 gives "Received/000042/"; with no DATA_PATH, under the app's files folder.
				String dataPath = (String) ServiceSettings.DATA_PATH.getValue();
				String fileDir = ((dataPath == null || dataPath.trim().isEmpty())
						? StorageLocator.INSTANCE.storage().getAbsolutePath() + File.separatorChar
						: dataPath)
						+ "Received"
						+ File.separatorChar
						+ String
								.format(
										"%06d",
										message
												.getCode())
						+ File.separatorChar;

				localFile = new File(fileDir);
				if (!localFile.exists()) {
					if (!localFile.mkdirs()) {
						CommLog
								.logFormatted(
										4L,
										"ERROR %s: can't create directory %s!",
										getClass()
												.getSimpleName(),
										localFile
												.getAbsolutePath());

						return -5599;
					}
				}

				String filePath = fileDir + path;

				// Canonical paths are compared, so a path like ../../x that resolves outside the
				// message's Received folder is refused before any download.
				if (!isWithinDirectory(localFile, new File(filePath))) {
					CommLog
							.logFormatted(
									4L,
									"ERROR %s: file path \"%s\" is outside directory %s!",
									getClass()
											.getSimpleName(),
									path,
									localFile
											.getAbsolutePath());

					return -5599;
				}

				// Set before downloading, so every status doWork stores goes with this local path.
				message.setOutOfBandFilename(filePath);

				if (downloadFile(
						request, server,
						port, file, filePath)) {

					// A download counts only if its MD5 equals the request's. A mismatch returns
					// 5, so the file is fetched again.
					byte[] localFileMd5 = CodecUtils.md5(
							filePath);

					if (Arrays.equals(
							localFileMd5, request.getMd5())) {

						state = 3;
					} else {
						CommLog
								.logFormatted(
										4L,
										"ERROR %s: MD5 don't match for file %s!",
										getClass()
												.getSimpleName(),
										file);
						state = 5;
					}
				} else {
					// FTP reply 550 (file unavailable) ends the request with -5561 instead of a
					// retry.
					if (this.ftpClient.getReplyCode() == 550){
						return -5561;


					} else {
						state = 5;
					}

				}
			}
		} else {
			CommLog
					.logFormatted(
							4L,
							"ERROR %s: can't download/upload file %s, unknown protocol \"%s\"!",
							getClass()
									.getSimpleName(),
							file, protocol);

			state = -5599;
		}
		return state;
	}

	/**
	 * Equal canonical paths count as inside. The trailing separator on the prefix stops /d/000042
	 * from matching /d/0000420/x, and a path that can't be made canonical counts as outside.
	 */
	private static boolean isWithinDirectory(File dir, File target) {
		try {
			String dirPath = dir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			if (targetPath.equals(dirPath)) {
				return true;
			}
			String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
