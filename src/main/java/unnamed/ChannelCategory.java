/*
 * Parses one channel category from JSON: its id, display name, icon images and a list of
 * background strings. parse returns null for null input or when the required id or image key is
 * missing, because getString throws and the catch drops the half-filled object. The channels list
 * is not filled by parse and stays empty.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelCategory {
    public String id;
    public String name;
    public String image;
    public String boldImage;
    public ArrayList<String> background = new ArrayList();
    public LinkedList<Channel> channels = new LinkedList();

    public static ChannelCategory parse(JSONObject paramJSONObject) {
        ChannelCategory localChannelCategory = null;
        if (paramJSONObject != null) {
            localChannelCategory = new ChannelCategory();
            try {
                localChannelCategory.id = paramJSONObject.getString("id");
                localChannelCategory.name = JsonUtil.optString(paramJSONObject, "name");
                // An empty or missing name falls back to the text key.
                if (TextUtils.isEmpty(localChannelCategory.name))
                    localChannelCategory.name = JsonUtil.optString(paramJSONObject, "text");
                localChannelCategory.image = paramJSONObject.getString("image");
                // Without a fallback, optString gives an empty string when bold_image is absent.
                localChannelCategory.boldImage = paramJSONObject.optString("bold_image");
                JSONArray localJSONArray = paramJSONObject.optJSONArray("background");
                // A missing background array leaves the list empty rather than failing the parse.
                if (localJSONArray != null) {
                    for (int i = 0; i < localJSONArray.length(); i++) {
                        String str = localJSONArray.optString(i);
                        localChannelCategory.background.add(str);
                    }
                }
            } catch (JSONException localJSONException) {
                localChannelCategory = null;
            }
        }
        return localChannelCategory;
    }
}
