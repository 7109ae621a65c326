/*
 * Turns one feed JSON object into a NewsItem. Objects whose ctype is present and not "news" go to
 * FeedItemFactory and are wrapped, with a docId derived from the JSON text. For plain news
 * objects, the article fields, tags, image list, dislike reasons and create and delete times are
 * copied in. A parse failure is printed, and the partly filled item is still returned when it has
 * a docId.
 */
package unnamed;

import android.text.TextUtils;

import com.jalrelia.yidian.data.NewsTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NewsItem extends NewsItem2 {
    public String createTime;
    public String deleteTime;

    public static NewsItem fromJson(JSONObject item) {
        if (item == null)
            return null;

        NewsItem n = new NewsItem();
        try {
            String type = JsonUtil.optString(item, "ctype");
            // A null ctype is handled as news.
            if (type != null && !"news".equals(type)) {
                FeedItem feedItem = FeedItemFactory.createItem(item, type);
                // Non-news objects are not given a docid here, so the hash of the full JSON text
                // becomes the id; identical JSON text yields the same id.
                n.docId = String.valueOf(item.toString().hashCode());
                if (feedItem != null) {
                    n.feedItem = feedItem;
                    n.type = feedItem.type;
                } else {
                    // When the factory returns null, no item is produced at all.
                    return null;
                }
                return n;
            }

            n.content = JsonUtil.optString(item, "content");
            // When content is non-empty, the whole JSON text is stored in its place, so content
            // keeps every field of the source object.
            if (!TextUtils.isEmpty(n.content)) {
                n.content = item.toString();
            }
            n.docId = JsonUtil.optString(item, "docid");
            n.image = JsonUtil.optString(item, "image");
            n.favorite = JsonUtil.optBoolean(item, "is_favorite", false);
            n.liked = JsonUtil.optBoolean(item, "is_like", false);
            n.commentCount = JsonUtil.optInt(item, "comment_count", 0);
            n.likeCount = JsonUtil.optInt(item, "like", 0);
            n.channelId = JsonUtil.optString(item, "channel_id");
            n.channelName = JsonUtil.optString(item, "channel_name");
            n.date = JsonUtil.optString(item, "date");
            n.source = JsonUtil.optString(item, "source");
            n.url = JsonUtil.optString(item, "url");
            n.title = JsonUtil.optString(item, "title");
            n.meta = JsonUtil.optString(item, "meta");
            n.dtype = item.optInt("dtype", 0);
            n.summary = JsonUtil.optString(item, "summary");
            // When tags is absent, getJSONArray throws and the inner catch leaves tagType
            // unchanged. Only the first tag counts: tag_personalize sets 2 and tag_weibo_pop sets
            // 1.
            try {
                JSONArray array = item.getJSONArray("tags");
                if (array != null && array.length() > 0) {
                    String tag = array.getString(0);
                    if (tag.equals("tag_personalize"))
                        n.tagType = 2;
                    else if (tag.equals("tag_weibo_pop"))
                        n.tagType = 1;
                }
            } catch (Exception e) {
                // no tags
            }
            // Unlike tags, errors here and in the loops below reach the outer catch, which ends
            // parsing with the later fields unset.
            if (item.has("image_urls")) {
                JSONArray array = item.getJSONArray("image_urls");
                for (int i = 0; i < array.length(); i++) {
                    n.imageUrls.add(array.getString(i));
                }
            }
            if (item.has("related_weibo_users")) {
                JSONArray array = item.getJSONArray("related_weibo_users");
                if (array != null) {
                    n.relatedWeiboUsers = array.toString();
                }
            }
            // the reasons a reader can pick when dismissing the article (the dislike dialog)
            n.dislikeTags = new ArrayList<NewsTag>();
            JSONArray reasons = item.optJSONArray("dislike_reasons");
            for (int i = 0; reasons != null && i < reasons.length(); i++) {
                n.dislikeTags.add(NewsTag.fromJson(reasons.getJSONObject(i)));
            }
            n.mtype = JsonUtil.optInt(item, "mtype", 0);
            n.createTime = JsonUtil.optString(item, "createTime");
            n.deleteTime = JsonUtil.optString(item, "deleteTime");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return n.docId == null ? null : n;
    }
}
