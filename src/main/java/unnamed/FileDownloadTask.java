package unnamed;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Downloads path[0] into the local file path[1]. Returns null only when the file cannot be opened;
 * otherwise it returns the local path, even after other errors, with no file there when the read
 * failed or ended short of the declared length.
 */
public class FileDownloadTask extends AsyncTask<String, String, String>{			
	private static final String TAG = FileDownloadTask.class.getSimpleName();	
		
	HttpURLConnection connection = null;
	TimeoutTask timeoutTask = null;
	InputStream input = null;
	int lastProgress = 0;
	Timer timer = null;
	
	@Override
	protected String doInBackground(String... path) {			
		return downloadFile(path);
	}

	private String downloadFile(String... path) {		
		// Needs at least two arguments: the URL, then the target file path.
		String localFilePath = path[1];
		try {
			  URL url = new URL(path[0]);			
			  connection = (HttpURLConnection) url.openConnection();
			  connection.setRequestMethod("GET");
			  connection.setConnectTimeout(10000);
			  connection.setReadTimeout(40000);
			  connection.setDoInput(true);
			  connection.connect();
			  // this will be useful so that you can show a typical 0-100%
			  // progress bar
			  int lenghtOfFile = connection.getContentLength();
			  input = new BufferedInputStream(connection.getInputStream());
			  OutputStream output = new FileOutputStream(localFilePath);
			  
			  byte data[] = new byte[4096];
			  long total = 0;
			  int count = 0;
			  timer = new Timer();
			  timeoutTask = new TimeoutTask();
			  // Watchdog that disconnects the connection 180 s after reading starts, regardless of
			  // progress.
			  timer.schedule(timeoutTask, 180000L);
			  boolean readFailed = false;
			  try {
				  while ((count = input.read(data)) != -1) {		
					  if (isCancelled()) {
						  break;
					  }
					  total += count;
					  // publishing the progress....
					  // After this onProgressUpdate will be called
					  int progress = (int) (total * 100 / lenghtOfFile);
					  if (lenghtOfFile > 0 && progress != lastProgress) {
						  lastProgress = progress;
						  publishProgress(String.valueOf(progress));
					  }
					  // writing data to file
					  if (count > 0) {
						  output.write(data, 0, count);
					  }
					  // With an unknown length (-1), reading continues until end of stream.
					  // Otherwise it stops once the declared length is reached.
					  if (lenghtOfFile <= 0) {
						  continue;
					  }
					  if (total >= lenghtOfFile) {
						  break;
					  }
				  }
			  } catch (IOException e) {
				  // A read failure still flushes and closes the streams; the truncated file is then
				  // removed below.
				  e.printStackTrace();
				  readFailed = true;
			  }
			  
			  // flushing output
			  output.flush();
			  
			  // closing streams
			  output.close();
			  input.close();
			  connection.disconnect();

			  // A cancelled, failed or cut-short download removes the partial file.
			  if (isCancelled() || readFailed || total < lenghtOfFile) {
			  	  File d = new File(localFilePath);
				  d.delete();
			  }
	  } catch (FileNotFoundException e) {
		  return null;
	  } catch (Exception e) {
		  e.printStackTrace();
	  } finally {
		  releaseConnection();
	  }
	  
	  if (timer != null) {
		  timer.cancel();
	  }
	  return localFilePath;
	}

	private void releaseConnection() {
		try {
			if (input != null) {
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (connection != null) {
			connection.disconnect();
		}
	}

	final class TimeoutTask extends TimerTask {
		@Override
		public final void run() {
			if (connection != null) { 				
				connection.disconnect();
			}
		}
	}
}
