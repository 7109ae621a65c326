/*
 * Uploads a feedback screenshot as a multipart/form-data POST over its own HTTP connection instead
 * of the base task's request. The constructor adds query parameters to the upload URL and extracts
 * the nested clientInfo object as the text field; execute writes that field, the image file and
 * the closing boundary, then hands a 200 response to processStream. Any error ends in fail(),
 * which sets a response with code -1 instead of throwing.
 */
package unnamed;

import com.jalrelia.yidian.HipuApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFeedbackImageRequest extends BaseApiTask {

    private static final String TAG = UploadFeedbackImageRequest.class.getSimpleName();
    private Map<String, String> params;
    private String url = "https://api.newsapp.example/Website/feedback/upload-screenshot";
    private String imagePath;
    private String clientInfo;
    public Message2 feedback;

    public UploadFeedbackImageRequest(String imagePath, String clientInfo, TaskListener listener) {
        super(listener);
        apiName = "uploadFeedbackImage";

        this.imagePath = imagePath;
        this.clientInfo = clientInfo;

        // Network code 1 is reported as wifi and every other code as 2g.
        String netType = HipuApplication.getInstance().networkTypeCode == 1 ? "wifi" : "2g";
        url = url + "?appid=newsapp&platform=1&version=010931&cv=" + LogEvent.getVersionName() + "&net=" + netType;

        JSONObject jsonInfo = null;
        params = new HashMap<>();

        // Only the clientInfo object nested inside the given JSON is sent, not the whole text; if
        // parsing fails, params stays empty and just the image part is sent.
        try {
            jsonInfo = new JSONObject(this.clientInfo);
            params.put("clientInfo", jsonInfo.getJSONObject("clientInfo").toString());
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    @Override
    public final void execute() throws TaskFailedException, TaskCancelledException {

        URL serverUrl;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        PrintWriter writer = null;
        FileInputStream fis = null;

        try {
            // This exception is caught by the catch below like any other, so a missing network
            // ends in fail() rather than reaching the caller.
            if (!NetworkUtil.isNetworkAvailable()) {
                TaskFailedException taskFailedException = new TaskFailedException(3);
                throw taskFailedException;
            }

            serverUrl = new URL(url);
            connection = (HttpURLConnection)serverUrl.openConnection();
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(20000);
            final String cookie = SessionManager.getInstance().cookie;

            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }

            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The boundary is the current time in hex, e.g. 1000000 ms gives f4240.
            String boundary =  Long.toHexString(System.currentTimeMillis());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            File file = new File(imagePath);
            // The writer and the raw file bytes share this stream, so the writer is flushed after
            // the file headers to keep them ahead of the image data.
            OutputStream outputStream = connection.getOutputStream();
            writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
            Iterator<String> iterator = params.keySet().iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                writer.append("--" + boundary).append("\r\n");
                writer.append("Content-Disposition: form-data; name=\"" + key + "\"").append("\r\n");
                writer.append("Content-Type: text/plain; charset=UTF-8").append("\r\n");
                writer.append("\r\n");
                writer.append(params.get(key)).append("\r\n").flush();
            }

            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"pic\"; filename=\"" + file.getName() + "\"").append("\r\n");
            writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(file.getName())).append("\r\n");
            writer.append("Content-Transfer-Encoding: binary").append("\r\n");
            writer.append("\r\n").flush();

            fis = new FileInputStream(file);

            byte[] bytes = new byte[8192];
            int len = 0;

            // read returns -1 at end of file, which ends the loop; bytes go straight to the
            // stream, not through the writer.
            while ((len = fis.read(bytes)) > 0) {
                outputStream.write(bytes, 0, len);
            }

            outputStream.flush();
            // The CRLF after the file data and the closing boundary with its trailing -- end the
            // multipart body.
            writer.append("\r\n").flush();
            writer.append("--" + boundary + "--").append("\r\n").flush();
            int resultCode = connection.getResponseCode();

            // Any status other than 200 becomes an exception, so it also ends in fail().
            if (resultCode == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(connection.getInputStream());
                processStream(inputStream);
            } else {
                throw new Exception("http error");
            }

        } catch (Exception e) {
            this.fail();
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (writer != null) {
                writer.close();
            }

            if (connection != null) {
                connection.disconnect();
            }

            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    protected final void handleJson(JSONObject json) {
        if (json == null) {
            this.fail();
        } else {
            final int code = json.optInt("code");
            final String profileUrl = json.optString("profile_url");
            final String status = json.optString("status");

            // status must be exactly success; a missing status reads as an empty string and fails.
            if (profileUrl == null || status == null || !status.equals("success")) {
                this.fail();
            } else {
                // The profile_url value goes into the response alongside the code, which is 0 when
                // absent.
                response = new ApiResponse(code, profileUrl, null);
                try {
                    // getJSONObject throws when feedback is absent; the response set above is kept
                    // and feedback keeps its old value.
                    JSONObject feedbackObj = json.getJSONObject("feedback");
                    if (feedbackObj != null) {
                        feedback = Message2.fromJson(feedbackObj);
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }
    }

    private void fail() {
        // Code -1 with no other data marks the failure for whoever reads response.
        response = new ApiResponse(-1, null, null);
    }
}
