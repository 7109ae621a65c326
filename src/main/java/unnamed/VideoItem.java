/*
 * Builds a VIDEO feed item from flat JSON fields and adds NewsTag entries read from
 * contextMeta.tags when present. It carries no child items, so getItems gives null and getCount
 * gives 0.
 */
package unnamed;

import com.jalrelia.yidian.data.NewsTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoItem extends FeedItem implements Serializable {
    public String docId;
    public String title;
    public String videoId;
    public String duration;
    public String source;
    public String image;
    public String date;
    public String author;
    public String viewCount;
    public ArrayList<NewsTag> tags;
    public String meta;

    public VideoItem() {
        this.type = NewsItem2.ArticleType.VIDEO;
    }

    public static VideoItem parseVideo(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        VideoItem v = new VideoItem();
        v.docId = JsonUtil.optString(obj, "docid");
        v.title = JsonUtil.optString(obj, "title");
        // The video id comes from "id", the duration from "dur" and the view count from "view",
        // all kept as strings.
        v.videoId = JsonUtil.optString(obj, "id");
        v.duration = JsonUtil.optString(obj, "dur");
        v.source = JsonUtil.optString(obj, "source");
        v.image = JsonUtil.optString(obj, "image");
        v.date = JsonUtil.optString(obj, "date");
        v.author = JsonUtil.optString(obj, "author");
        v.viewCount = JsonUtil.optString(obj, "view");
        v.meta = JsonUtil.optString(obj, "meta");

        try {
            // tags stays null without a contextMeta object, but becomes an empty list when
            // contextMeta exists without a tags array. A non-object tag element throws partway,
            // leaving the tags read so far. The other fields were set earlier, so the item is
            // still returned.
            if (obj.has("contextMeta")) {
                JSONObject obMeta = obj.optJSONObject("contextMeta");
                if (obMeta != null) {
                    v.tags = new ArrayList<>();
                    JSONArray tags = obMeta.optJSONArray("tags");
                    if (tags != null) {
                        for (int i = 0; i < tags.length(); i++) {
                            JSONObject obTag = tags.getJSONObject(i);
                            NewsTag tag = NewsTag.fromJson(obTag);
                            v.tags.add(tag);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public final LinkedList<?> getItems() {
        return null;
    }

    @Override
    public final int getCount() {
        return 0;
    }
}
