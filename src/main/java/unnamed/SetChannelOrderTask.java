/*
 * Posts a caller-supplied channel order string to channel/set-order and reads back the user's
 * channel list into userChannels. channelOrder must be set before the body is written.
 */
package unnamed;

import android.text.TextUtils;

import java.io.OutputStream;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update channel order
 */
public class SetChannelOrderTask extends BaseApiTask {
	
	private static final String TAG = SetChannelOrderTask.class.getSimpleName();
	public LinkedList<Channel> userChannels = null;
	public String channelOrder = null;
	
	private SetChannelOrderTask(TaskListener listener) {
		super(listener);
		request = new ApiRequest("channel/set-order");
		apiName = "set-order";
		isPost = true;
		request.method = "POST";
		request.cacheEnabled = true;
	}
	
	public SetChannelOrderTask(TaskListener listener, byte b) {
		this(listener);
	}

	@Override
	protected final void handleJson(JSONObject response) {
		if (response == null) {
			return;
		}
		
		try {
			// A missing user_channels leaves userChannels null; an exception partway keeps the
			// channels parsed so far.
			JSONArray result = response.getJSONArray("user_channels");
			int size = result != null ? result.length() : 0;
			this.userChannels = new LinkedList<Channel>();

			for (int i = 0; i < size; i++) {
				final Channel channel = Channel.parse((JSONObject) result.get(i));				
				this.userChannels.add(channel);				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void writeBody(OutputStream stream) throws TaskFailedException {
		// A null or empty channelOrder writes nothing, leaving the POST body empty. Otherwise the
		// string is sent as given, gzipped, with no JSON wrapping here.
		if (!TextUtils.isEmpty(channelOrder)) {
			byte[] content = channelOrder.getBytes();
			writeGzip(stream, content);
		}
	}

}
