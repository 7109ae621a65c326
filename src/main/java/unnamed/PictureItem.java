/*
 * Builds a PICTURE feed item from flat JSON fields, plus an optional pixel size looked up in the
 * "image_sizes" object by the item's own image string. It has no child items.
 */
package unnamed;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PictureItem extends FeedItem implements Serializable {
    public String docId;
    public String title;
    public String source;
    public String image;
    public String date;
    public int dtype;
    public NewsItem2.ImageSize imageSize;
    public String meta;

    public PictureItem() {
        this.type = NewsItem2.ArticleType.PICTURE;
    }

    public static PictureItem parsePicture(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        PictureItem pic = new PictureItem();
        pic.docId = JsonUtil.optString(obj, "docid");
        pic.title = JsonUtil.optString(obj, "title");
        pic.source = JsonUtil.optString(obj, "source");
        pic.image = JsonUtil.optString(obj, "image");
        pic.date = JsonUtil.optString(obj, "date");
        // dtype defaults to 0 here, unlike the ad items, which default to 1.
        pic.dtype = JsonUtil.optInt(obj, "dtype", 0);
        pic.meta = JsonUtil.optString(obj, "meta");

        // imageSize is set only when image_sizes maps the image value to an array of exactly two
        // positive ints. For example, image "p1" with {"p1":[640,480]} gives 640x480, while
        // [640,0] or [640,480,1] leaves imageSize null. Non-numeric entries read as 0 through
        // optInt and are rejected by the same check.
        if (obj.has("image_sizes") && pic.image != null) {
            JSONObject imgSizes = obj.optJSONObject("image_sizes");
            if (imgSizes != null) {
                JSONArray sizeArray = imgSizes.optJSONArray(pic.image);
                if (sizeArray != null && sizeArray.length() == 2) {
                    int width = sizeArray.optInt(0);
                    int height = sizeArray.optInt(1);
                    if (width > 0 && height > 0) {
                        pic.imageSize = new NewsItem2.ImageSize(width, height);
                    }
                }
            }
        }
        return pic;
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
