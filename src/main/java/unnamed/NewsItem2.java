package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.jalrelia.yidian.data.NewsTag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The article / feed entry model. NewsItem extends it with its JSON parser; non-news feed entries
 * carry their card in feedItem.
 */
public class NewsItem2 implements Serializable {

    public enum ArticleType {
        NEWS, NEWSLIST, CHANNELS, PROMOTE_CHANNEL_LIST, REFRESH_DIVIDER, INSTANT_FEEDBACK, VIDEO,
        PICTURE, JOKE, ADVERTISE, AD_FB_NATIVE, AD_SOLO_NATIVE, AD_LIST, YES_NO_QUESTION,
        RECOMMEND_MORE_CHNS, RECOMMEND_MORE_NEWS, LOADING_FOOTER, TESTING, UNKNOWN
    }

    public enum ViewType {
        CARD_UNKNOWN, NEWS_NO_IMAGE, NEWS_ONE_IMAGE, NEWS_BIG_IMAGE, NEWS_MULTI_IMAGE,
        NEWS_BEAUTY_IMAGE, NEWSLIST, NEWSLIST_HEADER, NEWSLIST_FOOTER, NEWSLIST_NO_IMAGE,
        NEWSLIST_ONE_IMAGE, REC_CHANNEL, REC_CHN_EXPLORE, PROMOTE_CHANNEL_LIST, REFRESH_DIVIDER,
        INSTANT_FEEDBACK, VIDEO, JOKE, AD_FB_NATIVE_ONE_IMAGE, AD_FB_NATIVE_BIG_IMAGE,
        AD_SOLO_NATIVE_ONE_IMAGE, AD_SOLO_NATIVE_BIG_IMAGE, LOADING_FOOTER
    }

    public enum DisplayType {
        QuickView, Web;

        /**
         * Matches the name ignoring case; anything else, null included, gives QuickView.
         */
        public static DisplayType fromString(String s) {
            for (DisplayType t : values()) {
                if (t.name().equalsIgnoreCase(s)) {
                    return t;
                }
            }
            return QuickView;
        }
    }

    public static final class ImageSize implements Serializable {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A channel named by the article, with whether the user follows it.
     */
    public static final class ChannelTag implements Serializable {
        public boolean booked;
        private Channel channel;

        public ChannelTag(Channel channel) {
            this.channel = channel;
        }

        public Channel getChannel() {
            return channel;
        }
    }

    public String docId;
    public String impId;
    public String logId;
    public ArticleType type = ArticleType.NEWS;
    public int displayType;
    public DisplayType viewType = DisplayType.QuickView;
    public int dtype;
    public int mtype;
    public int mediaType;
    public int tagType;
    public int state;
    public int orderIndex = -1;
    public int pinned;
    public String title;
    public String summary;
    public String snippet;
    public String content;
    public String body;
    public String meta;
    public String date;
    public String source;
    public String sourceId;
    public String url;
    public String channelId;
    public String channelName;
    public String image;
    public String bigImage;
    public String largeImageUrl;
    public String imageWidth;
    public String imageHeight;
    public String favicon;
    public String template;
    public String relatedWeiboUsers;
    public String timerTag;
    public int countdownSeconds;
    public LinkedList<String> imageUrls = new LinkedList<String>();
    public List<String> videoUrls;
    public int commentCount = -1;
    public int likeCount;
    public int up;
    public int down;
    public int upCount;
    public int downCount;
    public boolean isUp;
    public boolean isDown;
    public boolean liked;
    public boolean isLike;
    public boolean favorite;
    public boolean isFavorite;
    public boolean read;
    public boolean cached;
    public boolean contentLoaded;
    public boolean markedOffline;
    public boolean needRefresh;
    public boolean reportable;
    public boolean fromSpecialList;
    public boolean extend1;
    public transient Object cachedBitmap;
    public FeedItem feedItem;
    public Object adData;
    public List<Object> ads = new ArrayList<Object>();
    public List<NewsTag> tags;
    public ArrayList<NewsTag> newsTags;
    public List<NewsTag> dislikeTags;
    public List<Object> relatedTags;
    public List<NewsItem2> relatedNews;
    public Object extraInfo;
    public Object displayInfo;
    public Object detailInfo;
    public Object contentExtra;
    public Object latestInfo;
    public Object publishInfo;
    public Object sourceInfo;

    public NewsItem2() {
    }

    public static NewsItem2 fromJson(JSONObject json) {
        return NewsItem.fromJson(json);
    }

    public static NewsItem2 parse(JSONObject json) {
        return NewsItem.fromJson(json);
    }

    /**
     * One ChannelTag per tag of the article, its channel built from the tag's id, name and type;
     * the tags are read from the loaded content when none were set. booked starts false.
     */
    public ArrayList<ChannelTag> getChannelTags() {
        ArrayList<ChannelTag> result = new ArrayList<ChannelTag>();
        if (tags == null && !TextUtils.isEmpty(content)) {
            // the loaded doc's JSON carries its tags under contextMeta, as VideoItem reads them
            tags = new ArrayList<NewsTag>();
            try {
                JSONObject meta = new JSONObject(content).optJSONObject("contextMeta");
                JSONArray array = meta == null ? null : meta.optJSONArray("tags");
                for (int i = 0; array != null && i < array.length(); i++) {
                    tags.add(NewsTag.fromJson(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (tags != null) {
            for (NewsTag tag : tags) {
                Channel channel = new Channel();
                channel.id = tag.id;
                channel.name = tag.name;
                channel.title = tag.name;
                channel.type = tag.type;
                result.add(new ChannelTag(channel));
            }
        }
        return result;
    }
}
