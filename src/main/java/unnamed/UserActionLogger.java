/*
 * Writes user-action events to the local report log only. Each logging method builds a JSONObject
 * context, wraps it in a LogEvent with a literal subtype, and enqueues the event string through
 * ReportLogWriter.write. None of them goes through EventReporter.reportEvent, so nothing here is
 * sent in real time.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提供记录用户操作log的类。<br/>
 * 
 */
public final class UserActionLogger {

	/**
	 * Logs subType with an empty context.
	 */
	public static void logEvent(String subType) {
		JSONObject json = new JSONObject();
		LogEvent event = new LogEvent();
		event.setSubTypeWithContext(subType, json);
		ReportLogWriter.write(event.toString());
	}

	public static void logAppEvent(String subType) {
		HipuApplication.getInstance();
		logEvent(subType);
	}

	/**
	 * actionSrc is added only when trackingSource is non-null.
	 */
	public static void logEventWithSource(String subType, String trackingSource) {
		JSONObject json = new JSONObject();
		if (trackingSource != null) {
			JsonUtil.putStringIfNotEmpty(json, "actionSrc", trackingSource);
		}
		LogEvent event = new LogEvent();
		event.setSubTypeWithContext(subType, json);
		ReportLogWriter.write(event.toString());
	}

	/**
	 * The field is added only when both key and value are non-empty; otherwise the event is still
	 * logged, with an empty context.
	 */
	public static void logEventWithField(String subType, String key, String value) {
		JSONObject json = new JSONObject();
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			JsonUtil.putStringIfNotEmpty(json, key, value);
		}
		LogEvent event = new LogEvent();
		event.setSubTypeWithContext(subType, json);
		ReportLogWriter.write(event.toString());
	}

	// Log any event with actions only - the field of the json are specified by parameters of this function
	public static void logEventWithValues(String subType,
			String trackingSource, ContentValues values) {
		// values must be non-null and hold only String values, because each entry is cast to
		// String and any other type throws ClassCastException.
		JSONObject json = new JSONObject();
		if (trackingSource != null) {
			JsonUtil.putStringIfNotEmpty(json, "actionSrc", trackingSource);
		}
		Iterator<Map.Entry<String, Object>> eachEntry = values.valueSet().iterator();
		while (eachEntry.hasNext()) {
			Map.Entry<String, Object> entry = eachEntry.next();
			JsonUtil.putStringIfNotEmpty(json, entry.getKey(),
					(String) entry.getValue());
		}
		LogEvent event = new LogEvent();
		event.setSubTypeWithContext(subType, json);
		ReportLogWriter.write(event.toString());
	}

	/**
	 * Logged as clickChannel, with listIndex stored as a string under position and the target
	 * channel under channelid.
	 */
	public static void logChannelClick(String channelId, String listIndex, final String trackingSource) {
		JSONObject json = new JSONObject();
		JsonUtil.putStringIfNotEmpty(json, "channelid", channelId);
		JsonUtil.putStringIfNotEmpty(json, "srcChannelid", null);
		JsonUtil.putStringIfNotEmpty(json, "actionSrc", trackingSource);
		JsonUtil.putStringIfNotEmpty(json, "position", listIndex);
		LogEvent event = new LogEvent();
		event.setSubTypeWithContext("clickChannel", json);
		ReportLogWriter.write(event.toString());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actionSrc", trackingSource);

	}

	public static void logShare(String docId, String destination) {
		if (docId != null) {
			JSONObject json = new JSONObject();
			JsonUtil.putStringIfNotEmpty(json, "docid", docId);
			JsonUtil.putStringIfNotEmpty(json, "destination", destination);
			LogEvent event = new LogEvent();
			event.setSubTypeWithContext("share", json);
			ReportLogWriter.write(event.toString());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("destination", destination);
		}
	}

	/**
	 * chnCount is stored as an int, and the source is also passed to LogConstants.putLog under
	 * actionSrc.
	 */
	public static void logCreateChannel(int channelCount, final String trackingSource) {
		JSONObject jsonObject = new JSONObject();
		JsonUtil.putStringIfNotEmpty(jsonObject, "actionSrc", trackingSource);
		JsonUtil.putInt(jsonObject, "chnCount", channelCount);
		LogEvent event = new LogEvent();
		event.setSubTypeWithContext("createChannel", jsonObject);
		ReportLogWriter.write(event.toString());
		LogConstants.putLog("actionSrc", trackingSource);
	}

	/**
	 * Logged as likeNews; meta is added only when it is non-empty.
	 */
	public static void logLikeNews(String docId, String channelId, final String trackingSource, String meta) {
		JSONObject json = new JSONObject();
		JsonUtil.putStringIfNotEmpty(json, "docid", docId);
		JsonUtil.putStringIfNotEmpty(json, "channelid", channelId);
		JsonUtil.putStringIfNotEmpty(json, "actionSrc", trackingSource);
		if (!TextUtils.isEmpty(meta)) {
			JsonUtil.putStringIfNotEmpty(json, "meta", meta);
		}
		LogEvent event = new LogEvent();
		event.setSubTypeWithContext("likeNews", json);
		ReportLogWriter.write(event.toString());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("from", trackingSource);
		params.put("like", "true");
	}

	/**
	 * Builds the same context as logLikeNews but logs it under disLikeNews.
	 */
	public static void logDislikeNews(String docId, String channelId, final String trackingSource, String meta) {
		JSONObject json = new JSONObject();
		JsonUtil.putStringIfNotEmpty(json, "docid", docId);
		JsonUtil.putStringIfNotEmpty(json, "channelid", channelId);
		JsonUtil.putStringIfNotEmpty(json, "actionSrc", trackingSource);
		if (!TextUtils.isEmpty(meta)) {
			JsonUtil.putStringIfNotEmpty(json, "meta", meta);
		}
		LogEvent event = new LogEvent();
		event.setSubTypeWithContext("disLikeNews", json);
		ReportLogWriter.write(event.toString());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("from", trackingSource);
		params.put("like", "false");
	}

	/**
	 * signOff is logged with an empty context.
	 */
	public static void logSignOff() {
		JSONObject json = new JSONObject();
		LogEvent event = new LogEvent();
		event.setSubTypeWithContext("signOff", json);
		ReportLogWriter.write(event.toString());
	}

	// only returns non-null items.
	public static JSONArray toJsonArray(String[] items) {
		// items must be non-null, and order is kept, e.g. {"a", null, "b"} gives ["a","b"].
		JSONArray array = new JSONArray();
		for (String item : items) {
			if (item != null)
				array.put(item);
		}
		return array;
	}

	/**
	 * loginType is put into ContentValues as a String, which satisfies logEventWithValues' String
	 * cast, and the event is logged with the subtype login.
	 */
	public static void logLogin(String loginType, final String trackingSource) {
		ContentValues values = new ContentValues();
		values.put("type", loginType);
		HipuApplication.getInstance();
		logEventWithValues("login", trackingSource, values);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("from", trackingSource);
		params.put("loginType", loginType);
		HipuApplication.getInstance().getBaseContext();
	}

}
