/*
 * Requests recommended channels and parses the channels array of the reply into the channels list.
 * The public constructor sends the caller's position value. It also sends a non-empty id, as
 * group_id when the position is "group" and as channel_id otherwise.
 */
package unnamed;

import android.text.TextUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get channel recommendation
 */
public class RecommendChannelTask extends BaseApiTask {

	private final static String TAG = RecommendChannelTask.class.getSimpleName();

	/**
	 * The path is chosen by sourceType while the private constructor runs. sourceType is 0 then,
	 * which gives channel/recommend-channel, and changing sourceType later does not rebuild
	 * request.
	 */
	String recommendPaths[] = new String[] { "channel/recommend-channel", "channel/most-popular-channel", "home/channel-for-weibo" };

	public LinkedList<Channel> channels = null;
	
	private String channelId = null;
	private int sourceType = 0;
	
	private RecommendChannelTask(TaskListener listener) {
		super(listener);
		request = new ApiRequest(recommendPaths[sourceType]);
		apiName = recommendPaths[sourceType];
	}
	
	public RecommendChannelTask(TaskListener listener, String recommendFromType, String id) {
		this(listener);
		sourceType = 0;
		request.putParam("position", recommendFromType);
		if (!TextUtils.isEmpty(id)) {
			// recommendFromType must be non-null whenever id is non-empty, since equals is called
			// on it.
			if (recommendFromType.equals("group")) {
				request.putParam("group_id", id);
			} else {
				request.putParam("channel_id", id);
			}
		}
		
	}

	@Override
	protected final void handleJson(JSONObject response) {
		// channels is replaced by a fresh list on each reply, so a missing channels array leaves
		// it empty, not null.
		channels = new LinkedList<Channel>();
		try {
			JSONArray channelObjects = response.getJSONArray("channels");
			for (int i = 0; i < channelObjects.length(); i++) {
				JSONObject jch = channelObjects.getJSONObject(i);
				Channel channel = Channel.parse(jch);
				if (channel != null) {
					channels.add(channel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
