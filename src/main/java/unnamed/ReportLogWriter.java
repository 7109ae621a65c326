/*
 * Keeps log lines in rotating local files and uploads finished files one at a time. write enqueues
 * strings on the unbounded queue of a lazily created singleton. One background thread drains the
 * queue and appends each line to the current report.log-<millis> file. It rotates on a flush
 * request, after more than 300 seconds since the last rotation, or past 20480 characters.
 * uploadPendingLogs then posts the first non-current file by name, and the scanning flag keeps
 * only one upload in flight.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class keeps the user action log in local files
 * and reports the log to server on a separate thread.
 *
 */
public class ReportLogWriter {

	/**
	 * 300 000 ms serves both as the queue poll timeout and as the age after which the next line
	 * forces a rotation.
	 */
	private static final long IDLE_TIMEOUT_MS =
			TimeUnit.SECONDS.toMillis(300L);

	/** location of log file directory */
	private static final String logDir = FileStorageUtil.getFilesDirPath();

	private static final String TAG = ReportLogWriter.class.getSimpleName();

	/**
	 * Declared volatile so that the double-checked locking in write publishes a fully constructed
	 * instance.
	 */
	private static volatile ReportLogWriter instance = null;

	private TaskListener callback;

	/**
	 * the file whose content is being appended to
	 */
	private volatile File currentFile = null;

	private BufferedOutputStream output;

	private BlockingQueue<String> queue;

	/**
	 * Characters, not bytes, written to the current file, newlines excluded; createLogFile resets
	 * it to 0.
	 */
	private long bytesWritten;

	/**
	 * Starts at 0, so for the very first line the elapsed time exceeds IDLE_TIMEOUT_MS, and that
	 * line triggers an immediate rotation and upload.
	 */
	private long lastRotateTime;

	/** Flag indicating whether a background upload of a log file is in progress. */
	private volatile boolean scanning = false;

	private boolean enabled = true;

	private ReportLogWriter() {
		queue = new LinkedBlockingQueue<String>();
		bytesWritten = 0;
		output = null;

		// The file is deleted only when both the task result and the server response report
		// success. scanning is cleared either way, but only a success chains to the next file, so
		// a failed file stays on disk until a later rotation retries it.
		callback = new TaskListener() {
			@Override public void onTaskDone(Task task) {
				PostLogRequest request = (PostLogRequest) task;
				boolean success = request.getResult().isSuccess() &&
									request.response.success;
				if (success) {
					File file = new File(request.filePath);
					if (file.exists()) file.delete();
				}
				scanning = false;
				if (success) uploadPendingLogs();
			}

			@Override public void onCancel() {}
		};

		Thread T = new Thread(new Runnable() {
			@Override public void run() {
				while (true) {
					String str = null;
					try {
						// A timeout returns null, and the loop simply polls again; an interrupt is
						// swallowed the same way.
						str = queue.poll(IDLE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {}

					if (str != null) {
						boolean flushed = System.currentTimeMillis() -
											lastRotateTime > IDLE_TIMEOUT_MS;
						// The empty string sent by flush() writes nothing and only forces a
						// rotation.
						if (str != null && str.length() > 0) {
							if (output == null) {
								createLogFile();
							}
							// If no file could be opened, this line is dropped.
							if (output == null) {
								continue;
							}
							try {
								output.write(str.getBytes());
								output.write("\n".getBytes());
								output.flush();
							} catch (IOException e) {
								// On a write error the line is dropped and a fresh file is opened
								// for later lines.
								createLogFile();
								continue;
							}
						} else {
							flushed = true;
						}
						bytesWritten += (str == null) ? 0 : str.length();
						// rotate and upload once the file holds more than 20 KB
						if (flushed || bytesWritten > 20480L) {
							// A new file starts only when the current one has data or none is
							// open, so a flush right after a rotation keeps the empty file.
							// Example: a line that brings the count to 20 500 is written first,
							// then the file is closed and becomes eligible for upload.
							if (output == null || bytesWritten > 0)
								createLogFile();
							lastRotateTime = System.currentTimeMillis();
							uploadPendingLogs();
						}
					}
				}
			}
		});
		T.start();
	}

	/**
	 * Closes the current stream, then creates report.log-<current millis> in logDir, adding 1 to
	 * the number until the name is unused, so two rotations in one millisecond get distinct files.
	 * On a failure, currentFile or output stays null, and callers treat a null output as no open
	 * file.
	 */
	private void createLogFile() {
		String dateDir = logDir;

		new StringBuilder().append("dateDir =").append(dateDir).toString();
		long num = System.currentTimeMillis();
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				output = null;
			}
		}
		currentFile = null;
		bytesWritten = 0;
		while (true) {
			String logFilePath = new StringBuilder().append(dateDir).append("/").append(
					"report.log").append("-").append(num).toString();
			currentFile = new File(logFilePath);
			if (!currentFile.exists()) {
				try {
					boolean success = currentFile.createNewFile();
					new StringBuilder().append("Create log file: ").append(
							currentFile).append(success ? "[Created]" : "[Exist]");
				} catch (IOException e) {
					e.printStackTrace();
					currentFile = null;
				}
				if (currentFile != null) {
					try {
						output = new BufferedOutputStream(
								new FileOutputStream(currentFile, true));
					} catch (IOException e) {
						e.printStackTrace();
						output = null;
					}
				}
				break;
			}
			num++;
		}
	}

	/**
	 * Null strings are ignored. The first call builds the singleton and starts its thread. add on
	 * an unbounded queue never blocks, so callers return at once.
	 */
	public static void write(String str) {
		if(str!=null){
			if (instance == null) {
				synchronized (ReportLogWriter.class) {
					if (instance == null) {
						instance = new ReportLogWriter();
					}
				}
			}
			instance.queue.add(str);
		}
	}

	/** Flush the current log to files and try to upload them. */
	public static void flush() {
		write("");
	}
	/**
	 * This function pick a log file, which is neither the file
	 * being written now nor a zip archive, then submit the file
	 * for upload
	 */
	private void uploadPendingLogs() {
		// The check and set happen under the lock so that two callers cannot both start a scan.
		// scanning stays true until the callback runs, or until no file is found.
		synchronized(this) {
			if (scanning) return;
			scanning = true;
		}

		String toUpload = null;

		File root = new File(logDir);
		String files[] = root.list(new ReportLogFileFilter(this));
		// Names end in millisecond timestamps, so sorting by name puts older files first as long
		// as the numbers have equal length.
		Arrays.sort(files);
		new StringBuilder().append("Number of log files: ").append(
				files.length);
		String currentName = (currentFile != null) ? currentFile.getName() : null;
		for (String name : files) {
			if (TextUtils.isEmpty(name) || name.equals(currentName)) continue;

			String filePath = new StringBuilder().append(logDir).append(
					"/").append(name).toString();
			File file = new File(filePath);
			// Leftover .zip files and empty files are deleted instead of being uploaded.
			if (filePath.endsWith(".zip") || file.length() < 1) {
				file.delete();
				continue;
			}

			toUpload = filePath;
			break;
		}

		if (toUpload != null) {
			PostLogRequest task = new PostLogRequest(callback, (byte) 0);
			task.request.cacheEnabled = true;
			task.filePath = toUpload;
			task.useInlineContent = false;
			task.waitForSession();
		} else {
			scanning = false;
		}
		return;
	}
}
