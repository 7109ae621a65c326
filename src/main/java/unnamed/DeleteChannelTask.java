/*
 * Collects channel ids to delete and posts them to channel/delete as a gzipped
 * {"deleted_channels":[...]} body. It then turns the channels echoed back in the reply into the
 * deletedIds array. Ids must be added through addChannel or addChannels before the body is
 * written, and each instance carries one batch.
 */
package unnamed;

import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delete channels
 */
public class DeleteChannelTask extends BaseApiTask {
	private final String TAG = DeleteChannelTask.class.getSimpleName();
	JSONObject body = new JSONObject();
	/**
	 * Ids accumulate here in call order with no de-duplication, so adding an id twice sends it
	 * twice.
	 */
	JSONArray deletedChannels = new JSONArray();
	public String deletedIds[] = null;
	
	private DeleteChannelTask(TaskListener listener) {
		super(listener);
		request = new ApiRequest("channel/delete");
		apiName = "delete-channel";
		request.method = "POST";
		isPost = true;
		request.cacheEnabled = true;
	}

	public DeleteChannelTask(TaskListener listener, byte b) {
		this(listener);
	}
	
	// Add a channel id to the list of channels to delete
	public final void addChannel(final String channelId) {
		deletedChannels.put(channelId);
	}
	
	/**
	 * A null array is ignored and null entries are skipped, but empty strings are still added.
	 */
	public final void addChannels(final String cIds[]) {
		if (cIds == null) return;
		for (int i = 0; i < cIds.length; i++) {
			final String channel = cIds[i];
			if(channel != null){
				addChannel(cIds[i]);
			}
		}
	}

	@Override
	protected final void writeBody(OutputStream stream) throws TaskFailedException {
		// Parse to JSON
		try {
			body.put("deleted_channels", deletedChannels);
		} catch (JSONException e1) {
			e1.printStackTrace();
			// If the put fails, nothing is written to the stream.
			return;
		}
		new StringBuilder("Post content: \n").append(body.toString());
		byte[] content = body.toString().getBytes();
		writeGzip(stream, content);
	}

	@Override
	protected final void handleJson(JSONObject response) {
		if (response == null) {
			return;
		}
		// Without a deleted_channels key, deletedIds stays null. With the key, deletedIds gets one
		// slot per element, each holding the id of the parsed channel.
		if (response.has("deleted_channels")) {
			try {
				JSONArray result = response.getJSONArray("deleted_channels");
				deletedIds = new String[result.length()];
				for (int i = 0; i < result.length(); i++) {
					JSONObject jCh = (JSONObject) result.get(i);
					// Parse to channel
					Channel channel = Channel.parse(jCh);
					deletedIds[i] = channel.id;
				}
			} catch (JSONException e) {
				// A failure partway leaves deletedIds allocated, with the slots after the failing
				// element still null.
				e.printStackTrace();
			}
		}
	}

}
