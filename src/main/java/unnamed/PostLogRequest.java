/*
 * Sends log data to the log server as a POST whose response JSON is parsed and then ignored.
 * writeBody picks the body source: inline text when useInlineContent is set, otherwise the file at
 * filePath, copied as is for ".zip" names and gzipped in memory for anything else. Callers must
 * set logContent or filePath before the task runs; an I/O error is caught, and only inline text is
 * then written to the local report log.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class PostLogRequest extends BaseApiTask {
    private static final String TAG = PostLogRequest.class.getSimpleName();
    public String filePath = null;
    String logContent;
    boolean useInlineContent;

    private PostLogRequest(TaskListener listener) {
        super(listener);
        this.request = new LogServerUrls();
        this.isPost = true;
        this.parseJson = true;
        this.request.method = "POST";
        this.apiName = "postLogApi";
    }

    public PostLogRequest(TaskListener listener, byte unused) {
        this(listener);
    }

    @Override
    protected final void handleJson(JSONObject j) {
    }

    @Override
    protected final void writeBody(OutputStream output) throws TaskFailedException {
        try {
            if (this.useInlineContent) {
                // getBytes() uses the platform default charset.
                output.write(this.logContent.getBytes());
            } else if (new File(this.filePath).exists()) {
                byte[] data = new byte[4096];
                int aCount;
                File f = new File(this.filePath);
                try (BufferedInputStream br = new BufferedInputStream(new FileInputStream(f))) {
                // Zip files are sent as they are, other files are gzipped first
                if (this.filePath.endsWith(".zip")) {
                    // Each chunk is flushed as it is written; the loop ends when read returns -1
                    // at end of file.
                    for (aCount = br.read(data); aCount > 0; aCount = br.read(data)) {
                        output.write(data, 0, aCount);
                        output.flush();
                    }
                    br.close();
                    return;
                }
                // The whole compressed file is held in memory before anything is sent.
                ByteArrayOutputStream aos = new ByteArrayOutputStream();
                GZIPOutputStream gos = new GZIPOutputStream(aos);
                for (aCount = br.read(data); aCount > 0; aCount = br.read(data)) {
                    gos.write(data, 0, aCount);
                }
                br.close();
                // Closing the gzip stream writes its trailer, so this must come before toByteArray
                // or the data would be cut short.
                gos.close();
                output.write(aos.toByteArray());
                output.flush();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // File-based uploads are not saved on error, since the file is still on disk.
            if (this.useInlineContent) {
                ReportLogWriter.write(this.logContent);
            }
        }
    }
}
