/*
 * Runs a channel search against channel/search and fills up to three lists from the reply:
 * channels, plus topChannels and topSources when those are non-empty. parseChannels turns each
 * JSON array into Channel objects and drops nulls.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel search task
 */
public final class SearchChannelTask extends BaseApiTask {
	public LinkedList<Channel> channels = null;
	public LinkedList<Channel> topChannels = null;
	public LinkedList<Channel> topSources = null;
	
	private SearchChannelTask(TaskListener listener) {
		super(listener);
		request = new ApiRequest("channel/search");
		apiName = "search-channel";
	}
	
	public SearchChannelTask(TaskListener listener, byte b) {
		this(listener);
	}

	@Override
	protected final void handleJson(JSONObject response) {
		if (response == null) {
			return;
		}
		try {
			// getJSONArray throws when a key is missing. A missing channels leaves every list
			// null, while a missing top_channels or top_sources stops parsing at that point and
			// keeps the lists already filled.
			JSONArray jArray = response.getJSONArray("channels");
			if (jArray != null) {
				channels = new LinkedList<Channel>();
				parseChannels(channels, jArray);
				jArray = response.getJSONArray("top_channels");
				// An empty array leaves the matching list null instead of empty, so callers must
				// test for null.
				if (jArray != null && jArray.length() > 0) {
					// found top channels
					topChannels = new LinkedList<Channel>();
					parseChannels(topChannels, jArray);
				}
				jArray = response.getJSONArray("top_sources");
				if (jArray != null && jArray.length() > 0) {
					topSources = new LinkedList<Channel>();
					parseChannels(topSources, jArray);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Throws JSONException if an element is not an object, leaving the elements before it in
	 * container.
	 */
	private static void parseChannels(final LinkedList<Channel> container, final JSONArray jArray) throws JSONException {
		for (int i = 0; i < jArray.length(); i++) {
			Channel channel = Channel.parse(jArray.getJSONObject(i));
			if (channel != null) {
				container.add(channel);
			}
		}
		jArray.toString();
	}

}
