/*
 * Uploads an image file as a multipart/form-data POST, overriding execute to open its own
 * HttpURLConnection instead of using an ApiRequest. The form carries the fixed fields set in the
 * constructor, plus the file under the pic field. The reply stream is passed to processStream, and
 * handleJson turns a success status into an ApiResponse and profileUrl. Failures go through
 * fail(), which sets response to a code -1 ApiResponse.
 */
package unnamed;

import com.jalrelia.yidian.HipuApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Upload a profile picture as a multipart form
 */
public class UploadProfileTask extends BaseApiTask {
	
	private static final String TAG = UploadProfileTask.class.getSimpleName();
	private String filePath;
	private Map<String,String> formParams;
	private String uploadUrl = "https://api.sample-host.example/Website/user/upload-profile";
	
	public String profileUrl;
	

	public UploadProfileTask(String filePath,TaskListener listener) {
		super(listener);
		this.apiName = "update-info";
		this.filePath = filePath;
		// formParams is a HashMap, so the text parts are written in no fixed order.
		formParams = new HashMap<String,String>();
		formParams.put("appid", "YOUR_APP_ID");
		formParams.put("platform", "1");
		formParams.put("version", "010931");
		// A networkTypeCode of 1 is reported as wifi; any other value is reported as 2g.
		if (HipuApplication.getInstance().networkTypeCode == 1)
			formParams.put("net", "wifi");
		else
			formParams.put("net", "2g");
	}

	@Override
	public final void execute() throws TaskFailedException, TaskCancelledException {
		BufferedInputStream in = null;
		HttpURLConnection conn = null;
		FileInputStream fis = null;
		PrintWriter writer = null;

		try {

			// This check throws before any connection is opened; the catch below calls fail() and
			// rethrows it.
			if (!NetworkUtil.isNetworkAvailable()) {
				throw new TaskFailedException(3);
			}
			URL url = new URL(uploadUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(6000);//connection timeout
			conn.setReadTimeout(20000);//read response timeout
			String cookie = SessionManager.getInstance().cookie;
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			conn.setDoInput(true);  
			conn.setDoOutput(true); 
			// The boundary is the current time in hex; for example, 1700000000000 ms gives
			// 18bcfe56800.
			String boundary = Long.toHexString(System.currentTimeMillis());  
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

			final File fileToUpload = new File(filePath);
			
			OutputStream output = conn.getOutputStream();
			// The writer wraps the same stream that the raw file bytes go to, so it is flushed
			// before those bytes and written to again after them. This keeps headers, file data
			// and boundaries in order.
			writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"), true);

			for (String key : formParams.keySet()) {
				String value = formParams.get(key);
				writer.append("--" + boundary).append("\r\n");
				writer.append("Content-Disposition: form-data; name=\"" + key + "\"").append("\r\n");
				writer.append("Content-Type: text/plain; charset=UTF-8").append("\r\n");
				writer.append("\r\n"); 
				writer.append(value).append("\r\n").flush();
			}
			writer.append("--" + boundary).append("\r\n");
			writer.append("Content-Disposition: form-data; name=\"" + "pic" + "\"; filename=\"" + fileToUpload.getName() + "\"").append("\r\n");
			writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileToUpload.getName())).append("\r\n");
			writer.append("Content-Transfer-Encoding: binary").append("\r\n");
			writer.append("\r\n").flush();

			fis = new FileInputStream(fileToUpload);
			byte[] bytes = new byte[8192];
			int tmp;
			// Copies the file in 8 KB chunks straight to the connection stream, bypassing the
			// writer's charset encoding so the binary data is unchanged.
			while ((tmp = fis.read(bytes)) > 0) {
				output.write(bytes, 0, tmp);
			}

			output.flush(); 
			writer.append("\r\n").flush();

			// The closing boundary ends with "--", and it must be written before the response code
			// is read.
			writer.append("--" + boundary + "--").append("\r\n").flush();
			// end multipart by boundary
			final int respCode = conn.getResponseCode();
			if (respCode != 200) {
				// A status other than 200 becomes a generic Exception that is caught below. That
				// sets the -1 response but is not rethrown, so execute returns normally.
				throw new Exception("http error");
			}
			in = new BufferedInputStream(conn.getInputStream());
			processStream(in);

		} catch (final TaskFailedException e) {
			fail();
			throw e;
		} catch (final Exception e) {
			fail();
			e.printStackTrace();
		} finally {
			// Each resource is closed separately in finally, so a failing close does not stop the
			// others.
			if (fis != null) {
				try { 
					fis.close(); 
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}

			if (writer != null) {
				writer.close();
			}
			
			if (conn != null) {
				conn.disconnect();
			}

			if (in != null) {
				try { 
					in.close(); 
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
	}

	@Override
	protected final void handleJson(JSONObject root) {
		// A null root counts as a failure.
		if (root == null) {
			fail();
			return;
		}
		
		int code = root.optInt("code");
		String profileUrl = root.optString("profile_url");
		String status = root.optString("status");
		// Success requires status to equal "success". Since optString gives an empty string for a
		// missing key, a missing profile_url yields an empty profileUrl.
		if (profileUrl == null || status == null || !status.equals("success")) {
			fail();
			return;
		}
		// code comes from optInt, which gives 0 when the key is absent.
		response = new ApiResponse(code, profileUrl, null);
		this.profileUrl = profileUrl;
	}

	/**
	 * Marks failure by replacing response with code -1 and no data; it does not throw.
	 */
	private void fail() {
		response = new ApiResponse(-1, null, null);
	}

}
