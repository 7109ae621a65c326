/*
 * Parses a push payload into a serializable PushMessage: identifiers and display options come from
 * the top level, or a nested "payload" object, while title, alert, badge and sound come from its
 * "aps" object. Each enum's numeric value equals its declaration position, which parse relies on
 * when it maps JSON integers by index. Fields keep their declared defaults whenever a key is
 * absent or out of range.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements Serializable {
	public String alert = null;
	public String title = null;
	public int badge = 0;
	public String sound = "default";
	public String rid = null;
	public String rtype = null;
	public String pt = null;
	public String image = null;
	public String pushId = null;
	public String channelName = null;
	public Color2 color = Color2.WHITE;
	public boolean bold = false;
	public NewsItem2.DisplayType viewType = NewsItem2.DisplayType.QuickView;
	public enum Priority {
		DEFAULT(0),
		HIGH(1),
		MAX(2),
		;
		public int value;
		private Priority(int value) {
			this.value = value;
		}
	}
	public enum NotificationStyle {
		DEFAULT(0),
		SMALL_IMAGE(1),
		BIG_IMAGE(2),
		DIALOG(3),
		;
		public int value;
		private NotificationStyle(int value) {
			this.value = value;
		}
	}
	public Priority priority = Priority.DEFAULT;
	public NotificationStyle style = NotificationStyle.DEFAULT;
	public String category = "push";

	public enum Color2 {
		WHITE(0),
		BLACK(1),
		BLUE(2),
		ORANGE(3),
		YELLOW(4),
		;
		public int value;
		private Color2(int value) {
			this.value = value;
		}
	}

	public static PushMessage parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		PushMessage push=new PushMessage();
		try {
			// When "payload" is present, every later key, including "aps", is read from it instead
			// of the outer object.
			JSONObject payload = json.optJSONObject("payload");
			if (payload != null) {
				json = payload;
			}
			push.rid = JsonUtil.optString(json, "rid");
			push.rtype = JsonUtil.optString(json, "rtype");
			// getJSONObject throws when "aps" is missing; the catch below then returns the push
			// with only rid and rtype set and every other field at its default.
			JSONObject aps = json.getJSONObject("aps");
			push.title = JsonUtil.optString(aps,"title");
			push.alert = JsonUtil.optString(aps, "alert");
			push.badge = JsonUtil.optInt(aps, "badge", 0);
			// Without a "sound" key the value "default" stays.
			if (aps.has("sound")) {
				push.sound = JsonUtil.optString(aps, "sound");
			}
			push.bold = JsonUtil.optBoolean(json, "bold", false);
			push.pt = JsonUtil.optString(json, "PT");
			push.image = JsonUtil.optString(json, "image");
			push.pushId = JsonUtil.optString(json, "push_id");
			push.channelName = JsonUtil.optString(json, "channel_name");
			push.viewType = NewsItem2.DisplayType.fromString(JsonUtil.optString(json, "viewType"));
			// optInt gives 0 for a missing key, so an absent "style" yields
			// NotificationStyle.DEFAULT, and a style of 7 is out of range and also keeps DEFAULT.
			int color_value = json.optInt("color");
			if (color_value >= 0 && color_value < Color2.values().length) {
			    push.color = Color2.values()[color_value];
			}
			color_value = json.optInt("priority");
			if (color_value >= 0 && color_value < Priority.values().length) {
				push.priority = Priority.values()[color_value];
			}
            color_value = json.optInt("style");
            if (color_value >= 0 && color_value < NotificationStyle.values().length) {
                push.style = NotificationStyle.values()[color_value];
            }
		} catch (JSONException e) {
		}
		return push;
	}
}
