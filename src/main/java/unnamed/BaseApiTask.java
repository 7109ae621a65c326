/*
 * Runs one HTTP API call as a Task. execute builds the URL from request, opens an
 * HttpURLConnection, optionally writes a POST body via writeBody, decompresses the reply by
 * Content-Encoding and hands it to processStream. processStream calls readResponse, which reads
 * the body as UTF-8, extracts the outermost JSON object, passes successful payloads to the
 * subclass's handleJson and stores an ApiResponse. A reply code of 33 then triggers a one-time
 * re-login. Failures retry by calling execute recursively while retriesLeft lasts, latency and
 * error reports go to UserActionLogger, and notifyFinished guarantees that listeners see a
 * non-null response.
 */
package unnamed;

import android.content.ContentValues;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base task for calling API with given url and parameters.
 * It would handle the response by default implementation. If the response is in other format
 * which is not JSON, you need to override the {@link #readResponse(java.io.InputStream)}
 * method to do your own parse.
 * When call complete, the error code and response JSON would be saved in your top level
 * Api task.
 *
 */
public abstract class BaseApiTask extends Task {
  @SuppressWarnings("unused")
  private static final String TAG = BaseApiTask.class.getSimpleName();
  /**
   * Seeded once when the class loads and shared by all tasks. It is used only to sample about one
   * in a hundred successful calls for latency reporting.
   */
  static Random random = new Random(System.currentTimeMillis());

  /**
   * The raw request for this task.
   */
  public ApiRequest request = null;

  /**
   * Parsed by default handler.
   */
  public ApiResponse response = null;

  /**
   * Whether to do a POST request
   */
  public boolean isPost = false;

  protected boolean secure = false;

  /**
   * Whether it need to parse the content to JSON.
   */
  public boolean parseJson = true;

  public boolean debug = false;

  /**
   * The name for performance report.
   */
  public String apiName = "unknown";

  // For performance report
  long startTime = 0;
  /**
   * Set by readResponse once the body has been read. It stays 0 if reading never finished, which
   * suppresses the sampled latency report.
   */
  long responseTime = 0;
  /**
   * Retry budget shared across the recursive execute calls. Each call spends one unit before doing
   * any work, so a fresh task makes at most two attempts: 2 becomes 1 on the first try, 1 becomes
   * 0 on the retry, and a third call fails at once.
   */
  int retriesLeft = 2;

  /**
   * The default constructor, with {@link TaskListener}.
   */
  public BaseApiTask(TaskListener listener) {
    super(listener);
  }

  /**
   * Submits this task to the dispatcher, retrying up to three more times with a 10 ms sleep
   * between tries. If all four submissions are refused, the method returns without signalling it;
   * an interrupt is printed and the loop continues.
   */
  public final void waitForSession() {
    boolean success = TaskDispatcher.getInstance().submit(this);
    int retries = 3;
    while (!success && retries > 0) {
      try {
        Thread.sleep(10);
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
      retries--;
      success = TaskDispatcher.getInstance().submit(this);
    }
  }

  /**
   * Override this method to write more complicated post data.
   */
  protected void writeBody(OutputStream os) throws TaskException {
    // The default refuses to produce a body, so any task that sets isPost with a non-GET method
    // must override this.
    throw new TaskFailedException(TaskErrors.ERR_POST_CONTENT_NOT_IMPLEMENTED);
  }

  /**
   * Execute the API call with the given parameters and parse the response data into
   * JSONObject input.
   *
   * @throws TaskFailedException the task is failed with error code.
   */
  @Override
  public void execute() throws TaskFailedException, TaskCancelledException {
    // Spends one unit of the retry budget per attempt. Once the budget is exhausted, the call
    // fails with code 3 before any network work.
    if (retriesLeft > 0) {
      retriesLeft--;
    } else {
      throw new TaskFailedException(3);
    }

    SessionManager.getInstance().getAccount();
    if (!NetworkUtil.isNetworkAvailable()) {
      // With no network, the budget is zeroed so nothing retries, a latency of -1 is logged, and
      // the call fails with the same code 3 used for an exhausted budget.
      retriesLeft = 0;
      onFailure();

      ContentValues contentValues = new ContentValues();
      contentValues.put("api", apiName);
      contentValues.put("latency", "-1");
      UserActionLogger.logEventWithValues("api_report", "api call", contentValues);

      throw new TaskFailedException(3);
    }

    URL url = null;
    try {
      final String requestUrl = request.buildUrl();

      // Only spaces are percent-encoded; any other characters in parameter values reach URL
      // unchanged.
      final String encodedUrl = requestUrl.replace(" ", "%20");
      url = new URL(encodedUrl);
    }
    catch (MalformedURLException e1) {
      e1.printStackTrace();
      throw new TaskFailedException(TaskErrors.ERR_URL_FORMAT);
    }

    {
      // startTime is taken before connecting, so the reported latency includes connection setup,
      // writing the request and reading the body.
      startTime = SystemClock.elapsedRealtime();

      HttpURLConnection connection = null;
      try {
        connection = (HttpURLConnection)url.openConnection();
        // The timeouts are 4 s to connect and 8 s for each read.
        connection.setConnectTimeout(4000);
        connection.setReadTimeout(8000);
        connection.addRequestProperty("Accept-Encoding", "gzip, deflate");

        String cookie = SessionManager.getInstance().cookie;
        if (cookie != null) {
          connection.setRequestProperty("Cookie", cookie);
        }

        InputStream is;

        if (request.method.equalsIgnoreCase("GET")) {
          is = new BufferedInputStream(connection.getInputStream());
        } else {
          // A non-GET method without isPost sends no body and leaves the connection's request
          // method unchanged.
          if (isPost) {
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // This only sets the header; writeBody must compress the bytes itself, for example
            // with writeGzip.
            if (request.cacheEnabled) {
              connection.setRequestProperty("Content-Encoding", "gzip");
            }
            OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
            writeBody(outputStream);
            outputStream.flush();
            // The body must be fully written and closed before getInputStream, which sends the
            // request and waits for the reply.
            outputStream.close();
          }
          is = new BufferedInputStream(connection.getInputStream());
        }

        int responseCode = connection.getResponseCode();
        // The server clock offset is captured only once, from the Date header of the first
        // response that arrives while syncTime is 0. A missing header passes 0 to getElapsedSince.
        if (SessionManager.getInstance().syncTime == 0) {
          long serverTime = connection.getHeaderFieldDate("Date", 0);
          SessionManager.getInstance().syncTime = TimeFormatUtil.getElapsedSince(serverTime);
          new StringBuilder("server time offset: ").append(SessionManager.getInstance().syncTime);
        }

        // A non-200 reply stores the HTTP status and message as the response and is reported as
        // 702. The call retries if budget remains; otherwise it returns normally with that failure
        // response rather than throwing.
        if (responseCode != HttpURLConnection.HTTP_OK) {
          response = new ApiResponse(responseCode, connection.getResponseMessage(), null);
          new StringBuilder("http error code:").append(responseCode).append("\nerror message:")
                  .append(connection.getResponseMessage());
          reportError(null, responseCode);
          if (retriesLeft > 0) {
            execute();
          }
          return;
        }

        // gzip and deflate are the two encodings offered in Accept-Encoding; any other encoding is
        // read as plain text.
        String contentEncoding = connection.getHeaderField("Content-Encoding");
        if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
          processStream(new GZIPInputStream(is));
        } else if (contentEncoding != null && contentEncoding.equalsIgnoreCase("deflate")) {
          processStream(new InflaterInputStream(is));
        } else {
          processStream(is);
        }

        // Samples about 1% of successful calls: nextInt(100) == 3 holds with probability 1/100,
        // and readResponse must also have set responseTime.
        if (random.nextInt(100) == 3 && responseTime > 0) {
          long latency = responseTime - startTime;
          ContentValues contentValues = new ContentValues();
          contentValues.put("api", apiName);
          contentValues.put("latency", String.valueOf(latency));
          contentValues.put("response", "200");
          UserActionLogger.logEventWithValues("api_report", "api call", contentValues);
        }
      }
      catch (Exception e) {
        // 800 is the generic failure code. reportError narrows it only for ApiException, connect
        // timeout and unknown host.
        int errCode = 800;
        if (!(e instanceof ApiException)) {
          e.printStackTrace();
        }
        // The non-short-circuit | evaluates all three instanceof checks; the result is the same as
        // a logical OR.
        if ((e instanceof ApiException
                | e instanceof ConnectTimeoutException | e instanceof UnknownHostException)) {
          errCode = reportError(e, -1);
        }

        // Retries by recursion. A TaskFailedException thrown by the nested call propagates out of
        // this catch block.
        if (retriesLeft > 0) {
          execute();
        } else {
            onFailure();
            throw new TaskFailedException(errCode);
        }
      } finally {
        if (connection != null) {
          connection.disconnect();
        }
      }
    }
  }

  /**
   * Maps a failure to a report code and logs it. An HTTP status gives 703 for 200 and 702
   * otherwise. An exception gives 700 for unknown host, 701 for connect timeout and 704 for an
   * ApiException with code 4. Anything else stays 800 and is returned without being logged.
   * Latency runs from startTime: a start at 1000 ms and a failure at 1450 ms logs 450.
   */
  private int reportError(Exception e, int responseCode) {
    // log api report
    ContentValues contentValues = new ContentValues();
    contentValues.put("api", apiName);
    long endTime = SystemClock.elapsedRealtime();
    contentValues.put("latency", String.valueOf(endTime - startTime));

    int errCode = 800;
    if (responseCode > 0) {
      if (responseCode == HttpURLConnection.HTTP_OK) {
        errCode = 703;
        contentValues.put("response", "703");
      } else {
        errCode = 702;
        contentValues.put("response", "702");
      }
    } else if (e != null) {
      if (e instanceof UnknownHostException) {
        errCode = 700;
        contentValues.put("response", "700");
      } else if (e instanceof ConnectTimeoutException) {
        errCode = 701;
        contentValues.put("response", "701");
      } else if (e instanceof ApiException && ((ApiException) e).errorCode == 4) {
        errCode = 704;
        contentValues.put("response", "704");
      }
      contentValues.put("exception", e.getClass().getSimpleName());
    }

    if (errCode < 800) {
      UserActionLogger.logEventWithValues("api_report", "api call", contentValues);
    }

    return errCode;
  }

  /**
   * Reads the response and logs in again when the server answers with code 33.
   *
   * @param is response post data
   */
  public final void processStream(InputStream is) throws ApiException {
    // For code 33, every task except LoginTask and RegisterTask may start a re-login. The
    // application's dataSent flag, checked and set under the application lock, lets only the first
    // such task do it. Password accounts log in again with stored credits, and names prefixed HG_
    // or hg_ use the name as both credentials. Token accounts log in with their third-party token,
    // and other cases send a login-again broadcast. A type 0 or 1 account with no usable name or
    // credits does nothing and leaves dataSent false.
    readResponse(is);

    // check if server thinks user needs to login again
    if (response != null && response.code == 33) {
        if(!(this instanceof LoginTask) && !(this instanceof RegisterTask)) {
            HipuApplication app = HipuApplication.getInstance();
            synchronized (app) {
                if (app.dataSent) {
                    return; // already sent, skip
                }

            // re-login
            UserAccount account = SessionManager.getInstance().getAccount();

            if (account.accountType == 0
                    || account.accountType == 1) {
                if (account.userName != null) {
                    if (account.credits != null) {
                        LoginTask t = new LoginTask(app.eventCallback, (byte) 0);
                        t.setCredentials(account.userName, account.credits);
                        app.dataSent = true;
                        t.waitForSession();
                    } else if (account.userName.startsWith("HG_")
                            || account.userName.startsWith("hg_")) {
                        LoginTask t = new LoginTask(app.eventCallback, (byte) 0);
                        t.setLoginCredentials(account.userName, account.userName);
                        app.dataSent = true;
                        t.waitForSession();
                    }
                }
            } else if (account.accountType == 2) {
                if (TextUtils.isEmpty(account.token) || TextUtils.isEmpty(account.thirdPartyUid)) {
                    app.sendLoginAgainBroadcast();
                } else {
                    // Falls back to 2,592,000 (60*60*24*30) when thirdPartyExpire is missing or
                    // not a number. Long.valueOf throws on such text, and that exception is
                    // ignored.
                    long expire = 60 * 60 * 24 * 30;
                    try {
                        expire = Long.valueOf(account.thirdPartyExpire);
                    } catch (Exception e) {
                    }
                    LoginOtherAccountTask t = new LoginOtherAccountTask(app.eventCallback, (byte) 0);
                    t.loginWithToken(account.thirdPartyUid, account.token,
                            expire, account.thirdPartyType, false,
                            account.thirdPartyExtra);
                    app.dataSent = true;
                    t.waitForSession();
                }
            } else {
                app.sendLoginAgainBroadcast();
            }
            }
        }
    }
  }

  /**
   * Override this method when the response is not a JSON format.
   */
  protected void readResponse(InputStream is) throws ApiException {
    // read the response body
    Reader reader = null;
    StringBuilder buf = new StringBuilder();
    try {
      reader = new InputStreamReader(is, "UTF-8");
      char[] temp = new char[2048];
      int len = -1;
      // Reads the whole body into memory in 2048-char chunks until read returns -1.
      do {
        len = reader.read(temp);
        if (len > 0) {
          buf.append(temp, 0, len);
        }
      } while (len >= 0);
      is.close();
    }
    catch (IOException e) {
      e.printStackTrace();
      // An I/O failure becomes ApiException code 4, which reportError later classifies as 704.
      throw new ApiException(4);
    }
    catch (Throwable e) {
      e.printStackTrace();
      // Other throwables are tolerated once at least 10 characters have arrived, so a partially
      // read body is still parsed.
      if (buf.length() < 10) {
        throw new ApiException(TaskErrors.ERR_READ_RESPONSE);
      }
    }

    responseTime = SystemClock.elapsedRealtime();

    String body = buf.toString();
    if (request != null) {
      new StringBuilder("api:  ").append(request.getPath()).append("  ++++ api reponse:\n").append(body);
    }

    // An empty body fails here only when a request is attached. With request null, parsing
    // proceeds and parseJsonBody rejects the empty text.
    if (TextUtils.isEmpty(body) && request != null) {
      new StringBuilder("empty response occur. API:\n").append(request.buildUrl());
      throw new ApiException(TaskErrors.ERR_READ_RESPONSE);
    }

    if (parseJson) {
      // for parse json api
      JSONObject jsonBody = parseJsonBody(body);
      String status = JsonUtil.optString(jsonBody,"status");
      int errCode = JsonUtil.optInt(jsonBody,"code", -1);
      String errMessage = JsonUtil.optString(jsonBody,"reason");

      // A reply counts as success when code is 0 or status equals success, ignoring case, and only
      // then does handleJson run. A missing code reads as -1. For example, status success with
      // code 5 is handled and recorded as code 0.
      if (errCode != 0 && !status.equalsIgnoreCase("success")) {
        new StringBuilder("response error code = ").append(errCode).append(" message = ").append(errMessage);
      } else {
        handleJson(jsonBody);
        errCode = 0;
      }

      // Codes of -1 or more keep the parsed code and reason. Codes below -1 are recorded through
      // the success constructor as code 0.
      if (errCode >= -1) {
        response = new ApiResponse(errCode, errMessage, jsonBody);
      } else {
        response = new ApiResponse(jsonBody);
      }
    } else {
      // for NOT parse json api
      try {
        // With parseJson off, this always ends in ERR_NON_JSON_RESPONSE, so such tasks must
        // override readResponse.
        throw new TaskFailedException(TaskErrors.ERR_POST_CONTENT_NOT_IMPLEMENTED);
      }
      catch (TaskFailedException e) {
        throw new ApiException(TaskErrors.ERR_NON_JSON_RESPONSE);
      }
    }
  }

  /**
   * Keeps the text from the first '{' to the last '}', dropping any surrounding wrapper; for
   * example cb({"a":1}); parses as {"a":1}. Missing braces or a '}' before the first '{' cause an
   * index error, and malformed JSON causes a JSONException. Both become ERR_PARSE_JSON.
   */
  private static JSONObject parseJsonBody(String body) throws ApiException {
    try {
      int jsonStart = body.indexOf("{");
      int jsonEnd = body.lastIndexOf("}");

      String jsonBody = body.substring(jsonStart, jsonEnd + 1);
      try {
        return new JSONObject(jsonBody);
      }
      catch (JSONException ex2) {
        throw ex2;
      }
    }
    catch (StringIndexOutOfBoundsException e1) {
      e1.printStackTrace();
      throw new ApiException(TaskErrors.ERR_PARSE_JSON);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new ApiException(TaskErrors.ERR_PARSE_JSON);
    }
  }

  /**
   * Called only for successful JSON replies, before response is assigned.
   */
  protected abstract void handleJson(JSONObject json);

  @Override
  public final void notifyFinished() {
    // -9999 marks a task that finished without any reply being recorded.
    if (response == null) {
      response = new ApiResponse(-9999, null, null);
    }
    super.notifyFinished();
  }

  /**
   * Hook run when there is no network and on the final failed attempt.
   */
  protected void onFailure() {
  }

  /**
   * Compresses data fully in memory, then writes the gzip bytes to output. Closing the
   * GZIPOutputStream first is needed to flush the gzip trailer. output is left open, and an
   * IOException is only printed.
   */
  public static void writeGzip(OutputStream output, byte[] data) {
    try {
      ByteArrayOutputStream zipDataStream = new ByteArrayOutputStream();
      GZIPOutputStream outputStream = new GZIPOutputStream(zipDataStream);
      outputStream.write(data);
      outputStream.close();

      data = zipDataStream.toByteArray();
      zipDataStream.close();

      output.write(data);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
}
