/*
 * Posts one real-time log string to proxy/real-time-log as the form body log=<text>, passed to
 * writeGzip, and ignores the response. The log field must be set before the body is written, or
 * the body reads log=null.
 */
package unnamed;

import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Task for sending log event to server.<br>
 * 发送real-time-log到server的task
 *
 */
public final class RealTimeLogRequest extends BaseApiTask {
	String log = null;

	private RealTimeLogRequest(TaskListener listener) {
		super(listener);
		request = new ApiRequest("proxy/real-time-log");
		apiName = "real-time-log";
		request.method = "POST";
		isPost = true;
		request.cacheEnabled = true;
	}

	/**
	 * The byte argument is ignored; it only makes this constructor reachable from outside the
	 * class.
	 */
	public RealTimeLogRequest(TaskListener listener, byte B) {
		this(listener);
	}

	@Override
	protected final void handleJson(JSONObject json) {
	}

	@Override
	protected final void writeBody(OutputStream stream) {
		String data = "log=" + log;
		writeGzip(stream, data.getBytes());
	}
}
