/*
 * Builds a channel-creation request for channel/create and parses the channels the server reports
 * as created. A caller first picks one source of channels: setChannels for explicit ids, or the
 * public name, word and location fields together with sourceType. writeBody then serializes a JSON
 * body chosen by sourceType and writes it gzipped. handleJson later reads the reply into
 * createdChannels, which stays null until a reply with a created_channels array has been parsed.
 */
package unnamed;

import android.text.TextUtils;

import java.io.OutputStream;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create new channels
 */
public class CreateChannelTask extends BaseApiTask {
	private final static String TAG = CreateChannelTask.class.getSimpleName();
	private String channelIds[];
	public  String locationName;
	public  String channelName; 
	public  String wordId;
	public String position;
	
	/**
	 * Integer codes for sourceType; values() returns a clone of ALL_MODES so callers cannot change
	 * the shared array.
	 */
	public static final class ChannelMode {
		public static final int CHANNEL_IDS = 1;
		public static final int NAME = 2;
		public static final int SAVED_CHANNELS = 3;	
		public static final int LOCATION = 4;
		private static final int ALL_MODES[] = new int[] { CHANNEL_IDS, NAME, SAVED_CHANNELS, LOCATION };

		public static int[] values() {
			return ALL_MODES.clone();
		}

		protected ChannelMode() {
		}
	};
	private JSONArray savedChannels;
	public int sourceType; 
	
	public LinkedList<Channel> createdChannels = null;
	
	/**
	 * Starts in CHANNEL_IDS mode; the request is set to POST with caching enabled, and isPost is
	 * set alongside request.method.
	 */
	public CreateChannelTask(TaskListener listener) {
		super(listener);
		this.locationName = null;
		this.position = null;
		this.sourceType = ChannelMode.CHANNEL_IDS;
		this.createdChannels = null;
		request = new ApiRequest("channel/create");
		apiName = "create-channel";
		request.method = "POST";
		request.cacheEnabled = true;
		isPost = true;
	}

	
	
	/**
	 * Switches to CHANNEL_IDS mode and bumps the stored book_chn_count preference, capped at 3: a
	 * stored 0 becomes 1 and 2 becomes 3, while 3 is rewritten unchanged. A value of 4 or more is
	 * left as it is, because the write is skipped.
	 */
	public final void setChannels(String channelIds[], String position) {
		this.channelIds = channelIds;
		this.sourceType = ChannelMode.CHANNEL_IDS;
		this.position = position;
		
		int channelCount = PreferenceUtils.getInt("book_chn_count");
		if (channelCount < 3) {
			channelCount ++;
		}
		
		if (channelCount < 4) {		
			PreferenceUtils.putInt("book_chn_count", channelCount);
		}
	}


	@Override
	protected final void writeBody(OutputStream stream) throws TaskFailedException {
		JSONObject subscribe_channel = new JSONObject(); 
		try {
			// Each branch builds its array under the same created_channels key. In SAVED_CHANNELS
			// mode with savedChannels null, the body carries no created_channels key at all.
			if (this.sourceType == ChannelMode.CHANNEL_IDS) {
				subscribe_channel.put("created_channels", buildChannelIdsJson());
			} else if (this.sourceType == ChannelMode.NAME) {
				subscribe_channel.put("created_channels", buildWordsJson());
			} else if (this.sourceType == ChannelMode.LOCATION) {
				subscribe_channel.put("created_channels", buildLocationJson());
			} else if (this.sourceType == ChannelMode.SAVED_CHANNELS) {
				if(savedChannels != null){
					subscribe_channel.put("created_channels", savedChannels);
				}
			}
			// position is sent only when it is non-empty.
			if(!TextUtils.isEmpty(position)){
				subscribe_channel.put("position", position);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		byte[] content = subscribe_channel.toString().getBytes();
		writeGzip(stream, content);
	}
	
	/**
	 * Produces a single-entry array of {name, selected_words}. For example, channelName "x" with
	 * wordId "7" gives
	 * [{"name":"x","selected_words":[{"display":"x","type":"token","word_id":"7"}]}]. An empty
	 * channelName leaves selected_words as an empty array, and a null value drops its key, since
	 * put with null removes the key.
	 */
	private JSONArray buildWordsJson() {
		JSONArray channels = new JSONArray();
		try {
			JSONObject pair = new JSONObject();
			pair.put("name", channelName);
			
			JSONArray words = new JSONArray();
			if(!TextUtils.isEmpty(channelName)){
				JSONObject wordJson = new JSONObject();				
				wordJson.put("display", channelName);
				wordJson.put("type", "token");
				wordJson.put("word_id", wordId);
				words.put(wordJson);
			}
			pair.put("selected_words", words);
			channels.put(pair);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return channels;
	}
	
	/**
	 * Builds one entry of type curloc carrying locationName; a null locationName leaves the name
	 * key out.
	 */
	private JSONArray buildLocationJson(){
		JSONArray channels = new JSONArray();
		try {
			JSONObject pair = new JSONObject();
			pair.put("name", locationName);
			pair.put("type", "curloc");
			channels.put(pair);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return channels;
	}
	
	
	/**
	 * Wraps each non-empty id as {channel_id}, skipping null and empty entries, so {"a", "", null,
	 * "b"} yields two objects. Requires channelIds to have been set by setChannels first.
	 */
	private JSONArray buildChannelIdsJson() {
		JSONArray channels = new JSONArray();

		try {
			for (int i = 0; i < channelIds.length; i++) {
				if (TextUtils.isEmpty(channelIds[i])) {
					continue;
				}
				JSONObject pair = new JSONObject();
				pair.put("channel_id", channelIds[i]);
				channels.put(pair);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return channels;
	}
	

	@Override
	protected final void handleJson(JSONObject response) {
		if (response == null) {
			return;
		}
		try {
			// getJSONArray throws when created_channels is missing, which leaves createdChannels
			// null. When the key is present, its elements are parsed in order and each one must be
			// a JSON object.
			JSONArray result = response.getJSONArray("created_channels");
			int size = result != null ? result.length() : 0;
			this.createdChannels = new LinkedList<Channel>();
			for (int i = 0; i < size; i++) {
				Channel channel = Channel.parse((JSONObject) result.get(i));
				createdChannels.add(channel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
