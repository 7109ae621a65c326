/*
 * Base class for feed cards: subclasses supply their item list and count, while fillFromJson
 * copies the shared display fields from JSON into an existing instance and logs a
 * recommendation-channel event carrying its description.
 */
package unnamed;

import com.jalrelia.yidian.HipuApplication;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONObject;

public abstract class FeedItem implements Serializable {
    public abstract LinkedList<?> getItems();

    public abstract int getCount();

    public NewsItem2.ArticleType type;
    public String description = null;
    public int cardType = -1;
    public String titleColor = null;
    public String flagColor = null;
    public String flagIcon = null;

    public static String TAG = FeedItem.class.getSimpleName();

    /**
     * Returns null without touching feedItem when object is null; otherwise fills and returns the
     * same feedItem, so callers can construct and fill in one expression.
     */
    public static FeedItem fillFromJson(FeedItem feedItem, JSONObject object) {
        if (object == null) {
            return null;
        }

        feedItem.description = object.optString("description");
        // A missing "cardType" leaves -1, matching the field's initial value.
        feedItem.cardType = object.optInt("cardType", -1);
        feedItem.flagColor = object.optString("flagColor");
        feedItem.titleColor = object.optString("titleColor");
        feedItem.flagIcon =  object.optString("flagIcon");

        HipuApplication.getInstance().getBaseContext();
        UserActionLogger.logEventWithField(
                "newslist_rec_chn",
                "chnName",
                feedItem.description
        );

        return feedItem;
    }
}
