/*
 * Runs a caller-given full URL as a GET or POST and keeps the raw response text instead of parsing
 * JSON. The constructor maps method 0 to GET and 1 to POST and rejects other values; writeBody
 * gzip-writes the body string when one is given. readResponse reads the whole stream into
 * response2. equals and hashCode compare tasks by method, body and URL, so two tasks of the same
 * class with matching values are equal.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import org.json.JSONObject;

public class WebViewApiTask extends BaseApiTask {
    private static final String TAG2;
    /**
     * Holds the full URL passed to the constructor and is read only by equals and hashCode.
     */
    private String apiName2 = null;
    private int httpMethod;
    /**
     * Null until readResponse finishes, then holds the non-empty response text.
     */
    public String response2;
    private String requestBody = null;

    static {
        TAG2 = WebViewApiTask.class.getSimpleName();
    }

    private WebViewApiTask(final TaskListener listener) {
        super(listener);
    }

    public WebViewApiTask(final String api, final String body, final int method, final TaskListener listener) {
        this(listener);
        this.httpMethod = -1;
        this.response2 = null;
        this.request = new ApiRequest("");
        this.request.setFullUrl(api);
        this.requestBody = body;
        this.apiName2 = api;
        this.httpMethod = method;
        // Method 0 returns with GET. Method 1 ends with POST and sets cacheEnabled and isPost. Any
        // other value throws IllegalArgumentException after the request has already been built.
        switch (method) {
            default: {
                throw new IllegalArgumentException("This method only accept WebViewAPITask.GET and WebViewAPITask.POST");
            }
            case 0: {
                this.request.method = "GET";
                return;
            }
            case 1: {
                this.request.method = "POST";
                this.request.cacheEnabled = true;
                this.isPost = true;
            }
        }
    }

    @Override
    protected final void readResponse(final InputStream inputStream) throws ApiException {
        final StringBuilder sb = new StringBuilder();
        try {
            final Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            // Reads 2048-character chunks until read returns -1; a zero-length read just loops
            // again.
            final char[] array = new char[2048];
            int read;
            do {
                read = reader.read(array);
                if (read > 0) {
                    sb.append(array, 0, read);
                }
            } while (read >= 0);
            inputStream.close();
        } catch (Throwable t) {
            // a read error is tolerated once at least 20 characters have arrived
            if (sb.length() < 20) {
                // If fewer than 20 characters were read, for example 5 before a timeout, the task
                // fails with ERR_READ_RESPONSE; with 25 it carries on with the partial text.
                throw new ApiException(TaskErrors.ERR_READ_RESPONSE);
            }
        }
        // responseTime is stamped whether reading completed or ended with a tolerated error.
        this.responseTime = System.currentTimeMillis();
        final String value = sb.toString();
        if (this.request != null) {
            new StringBuilder("api:  ").append(this.request.getPath()).append("  ++++ api reponse:\n").append(value);
        }
        // An empty body raises ERR_READ_RESPONSE, so response2 is only ever set to non-empty text.
        if (TextUtils.isEmpty(value)) {
            new StringBuilder("empty response occur. API:\n").append(this.request.buildUrl());
            throw new ApiException(TaskErrors.ERR_READ_RESPONSE);
        }
        this.response2 = value;
    }

    @Override
    protected final void handleJson(final JSONObject jsonObject) {
        // This task keeps its result in response2, and any call to handleJson throws
        // RuntimeException.
        throw new RuntimeException("Not implemented");
    }

    @Override
    protected final void writeBody(final OutputStream outputStream) {
        // A null body writes nothing; otherwise the text is gzip-written using the platform
        // default charset.
        if (this.requestBody != null) {
            this.writeGzip(outputStream, this.requestBody.getBytes());
        }
    }

    @Override
    public boolean equals(final Object o) {
        // mismatch is always false and only serves to clear equal when exactly one body is null.
        final boolean mismatch = false;
        boolean equal = true;
        if (this != o) {
            if (o != null) {
                if (this.getClass() == o.getClass()) {
                    final WebViewApiTask webViewApiTask = (WebViewApiTask)o;
                    // Tasks are compared on method first, then on body (two nulls match), then on
                    // URL (two nulls match); instances of different classes are never equal.
                    if (this.httpMethod != webViewApiTask.httpMethod) {
                        return false;
                    }
                    if (this.requestBody != null) {
                        equal = this.requestBody.equals(webViewApiTask.requestBody);
                    }
                    else if (webViewApiTask.requestBody != null) {
                        equal = mismatch;
                    }
                    if (equal) {
                        if (this.apiName2 != null) {
                            return this.apiName2.equals(webViewApiTask.apiName2);
                        }
                        if (webViewApiTask.apiName2 != null) {
                            return false;
                        }
                    }
                    else {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int apiHash = 0;
        int bodyHash;
        if (this.requestBody != null) {
            bodyHash = this.requestBody.hashCode();
        }
        else {
            bodyHash = 0;
        }
        if (this.apiName2 != null) {
            apiHash = this.apiName2.hashCode();
        }
        // Computes (body*31 + url)*31 + method, counting nulls as 0, over the same fields equals
        // compares; with both null and method 1 the result is 1.
        return ((bodyHash * 31 + apiHash) * 31 + this.httpMethod);
    }
}
