/*
 * Builds an "app" log event with subtype "closeApp" whose context holds the session length in
 * whole seconds, turns it into JSON text and submits it as an inline POST body through
 * waitForSession. If the request result or the parsed response is not successful, or the task is
 * cancelled, the callback writes that same text to the local report log instead.
 */
package unnamed;

import org.json.JSONObject;

public class AppCloseLogger {
    private static final String TAG = AppCloseLogger.class.getSimpleName();

    private AppCloseLogger() {
    }

    public static void logCloseApp(long lastingInMs) {
        LogEvent evt = new LogEvent("app");
        JSONObject context = new JSONObject();
        // Integer division drops the remainder, so 2500 ms is logged as 2 seconds.
        JsonUtil.putLong(context, "user_time", lastingInMs / 1000);
        evt.setSubTypeWithContext("closeApp", context);
        String content = evt.toString();
        PostLogRequest req = new PostLogRequest(new SaveOnFailCallback(content), (byte) 0);
        req.logContent = content;
        // Makes writeBody send logContent directly instead of reading a file from filePath.
        req.useInlineContent = true;
        req.waitForSession();
    }

    // Keeps the log content locally when the upload fails or is cancelled
    static final class SaveOnFailCallback implements TaskListener {
        String logContent = null;

        public SaveOnFailCallback(String content) {
            this.logContent = content;
        }

        @Override
        public final void onTaskDone(Task task) {
            PostLogRequest t = (PostLogRequest) task;
            // Either failure is enough to keep the content, so a request that completes but gets
            // an unsuccessful response is still saved.
            if (!t.getResult().isSuccess() || !t.response.success) {
                ReportLogWriter.write(this.logContent);
            }
        }

        @Override
        public final void onCancel() {
            ReportLogWriter.write(this.logContent);
        }
    }
}
