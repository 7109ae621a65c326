/*
 * Null-tolerant helpers for reading and writing org.json objects. The readers return a default, or
 * null, when the object is null, the key is absent or the value has the wrong type. The writers
 * swallow exceptions, so callers never handle JSONException.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{
	private static final String TAG = JsonUtil.class.getSimpleName();

	public static String optString(JSONObject obj, String key)
	{
		String ret = null;
		// Unlike the other readers, this one also treats an explicit JSON null as absent and
		// returns null.
		if (obj != null && obj.has(key) && !obj.isNull(key))
		{
			try
			{
				ret = obj.getString(key);
			}
			catch (JSONException e)
			{
				new StringBuilder("parse json field ").append(key)
					.append(" failed");
			}
		}

		return ret;
	}

	public static int optInt(JSONObject obj, String key, int ifnull)
	{
		int ret = ifnull;
		if (obj != null && obj.has(key))
		{
			try
			{
				// getInt coerces numeric strings and truncates doubles, so "12" and 12.9 both give
				// 12; a non-numeric value keeps ifnull.
				ret = obj.getInt(key);
			}
			catch (JSONException e)
			{
				new StringBuilder("parse json field ").append(key)
					.append(" failed");
			}
		}

		return ret;
	}

	public static boolean optBoolean(JSONObject obj, String key, boolean ifnull)
	{
		boolean ret = ifnull;
		if (obj != null && obj.has(key))
		{
			try
			{
				// getBoolean also accepts the strings "true" and "false" in any letter case; other
				// values keep ifnull.
				ret = obj.getBoolean(key);
			}
			catch (JSONException e)
			{
				new StringBuilder("parse json field ").append(key)
					.append(" failed");
			}
		}

		return ret;
	}

	public static long optLong(JSONObject obj, String key)
	{
		// A missing or unreadable value gives 0, so callers cannot tell it from a stored 0.
		long ret = 0;
		if (obj != null && obj.has(key))
		{
			try
			{
				ret = obj.getLong(key);
			}
			catch (JSONException e)
			{
				new StringBuilder("parse json field ").append(key)
					.append(" failed");
			}
		}

		return ret;
	}

	public static void putStringIfNotEmpty(JSONObject jo, String key,
			String value)
	{
		// Null and empty values are skipped, leaving any earlier value under the key as it was.
		if (!TextUtils.isEmpty(value))
		{
			try
			{
				jo.put(key, value);
			}
			catch (Exception e)
			{}
		}
	}

	public static void putInt(JSONObject jo, String key, int value)
	{
		try
		{
			jo.put(key, value);
		}
		catch (Exception e)
		{}
	}

	public static void putLong(JSONObject jo, String key, long value)
	{
		try
		{
			jo.put(key, value);
		}
		catch (Exception e)
		{}
	}

	public static void putBoolean(JSONObject jo, String key, boolean value)
	{
		try
		{
			jo.put(key, value);
		}
		catch (Exception e)
		{}
	}

	public static void putStringArray(JSONObject jo, String key, String[] value)
	{
		try
		{
			JSONArray jsonArray = new JSONArray();
			for (String v : value)
			{
				// Null and empty elements are dropped, so the stored array can be shorter than the
				// input. A null input array throws inside the try, the exception is swallowed, and
				// nothing is put.
				if (!TextUtils.isEmpty(v))
				{
					jsonArray.put(v);
				}
			}
			jo.put(key, jsonArray);
		}
		catch (Exception e)
		{}
	}
	
	public static JSONObject putJsonObject(JSONObject jo, String key, JSONObject value) {
		JSONObject ret = null;
		try {
			// putOpt does nothing when the key or value is null and returns the same object, so
			// ret is null only after a JSONException.
			ret =jo.putOpt(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
