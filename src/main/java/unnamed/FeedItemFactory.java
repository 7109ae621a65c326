/*
 * Dispatches a feed JSON object to the parser that matches its content-type string and returns the
 * built FeedItem, or null.
 */
package unnamed;

import org.json.JSONObject;

public class FeedItemFactory {
    public static String TAG = FeedItemFactory.class.getSimpleName();

    /**
     * Returns null for null obj or an unlisted ctype. A null ctype falls through every branch,
     * because each test calls equals on the literal. "refresh_position" ignores the object's
     * content and builds a bare RefreshDivider. Entries nested in an "ad_list" come back here
     * through AdList.parseAdList, one call per entry.
     */
    public static FeedItem createItem(JSONObject obj, String ctype) {
        if (obj == null) {
            return null;
        }

        FeedItem item = null;
        if ("channellist".equals(ctype)) {
            item = ChannelListItem.parseChannelList(obj);
        } else if ("newscarousel".equals(ctype)) {
            item = InstantFeedbackCard.parseInstantFeedback(obj);
        } else if ("newslist".equals(ctype)) {
            item = NewsListItem.parseNewsList(obj);
        } else if ("promotechannel".equals(ctype)) {
            item = PromoteChannelItem.parsePromoteChannel(obj);
        } else if ("promotechannelcarousel".equals(ctype)) {
            item = PromoteChannelCarousel.parsePromoteChannelCarousel(obj);
        } else if ("refresh_position".equals(ctype)) {
            item = new RefreshDivider();
        } else if ("video".equals(ctype)) {
            item = VideoItem.parseVideo(obj);
        } else if ("picture".equals(ctype)) {
            item = PictureItem.parsePicture(obj);
        } else if ("ad_fb_native".equals(ctype)) {
            item = FbNativeAd.parseFbNativeAd(obj);
        } else if ("ad_solo_native".equals(ctype)) {
            item = SoloNativeAd.parseSoloNativeAd(obj);
        } else if ("ad_list".equals(ctype)) {
            item = AdList.parseAdList(obj);
        } else {
            new StringBuilder("contentType :").append(ctype).append(" is not defined.");
        }

        return item;
    }

}
