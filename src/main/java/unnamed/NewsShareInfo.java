/*
 * Holds the data a share action needs, such as the title, links, image and body text. It is filled
 * from one of four sources: nothing, a topic string, explicit channel values or a news item.
 * shareType records which path built it, using the ShareType constants 1 to 7. getBody prefers the
 * text parsed from the item's JSON content over the plain body.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

import java.io.Serializable;

import org.json.JSONObject;

final public class NewsShareInfo implements Serializable
{
	public String title = "";
	public String docId;
	public String channelId;
	public String sourceUrl;
	public String source = "";
	public String shareUrl;
	public String shareKey;
	public String message;
	public String imageUrl;
	public Bitmap image;
	private String content;
	public String body;
	/**
	 * One of {@link NewsShareInfo.ShareType}
	 */
	public int shareType = ShareType.TYPE_2;

	public NewsShareInfo()
	{

	}

	public NewsShareInfo(String topic)
	{
		shareKey = topic;
		// A topic share links to the encoded topic URL, puts that URL into a formatted message and
		// uses the fixed share image URL.
		shareType = ShareType.TYPE_1;
		String shareurl = ShareUtil.buildTopicUrl(topic);
		message = HipuApplication
				.getInstance()
				.getString(R.string.share_channel_message_find, topic, shareurl);
		shareUrl = shareurl;
		imageUrl = "http://static.media.example/web/share_image.png";
	}

	public NewsShareInfo(String channelId, String message, String shareUrl,
			String imageUrl)
	{
		this.channelId = channelId;
		// The message argument is stored in body, not in the message field.
		this.body = message;
		this.shareUrl = shareUrl;
		this.imageUrl = imageUrl;
		shareType = ShareType.TYPE_6;
	}

	public NewsShareInfo(NewsItem2 ni)
	{
		if (ni != null)
		{
			docId = ni.docId;
			// ShareAppActivity reads channelId as the share's title (mail subject, link text).
			channelId = ni.title;
			sourceUrl = ni.url;

			JSONObject obj;
			try
			{
				// If content does not parse, content stays null and getBody falls back to
				// body.
				obj = new JSONObject(ni.content);
				// optString yields null when the parsed object has no usable content value.
				content = JsonUtil.optString(obj, "content");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// body takes the item's own body and falls back to the parsed content only when that
			// body is null.
			if (ni.body != null)
				body = ni.body;
			else
				body = content;

			shareUrl = ShareUtil.buildDocUrl(ni.docId);

			title = ni.title;
			source = ni.source;
			// An item with dtype 10 gets a joke-image URL built from its document id, or no image
			// URL when the id is empty; every other item reuses the item's image.
			if (ni.dtype == 10)
			{
				shareType = ShareType.TYPE_3;
				String docid = ni.docId;
				if ((docid != null) && (!(docid.equals(""))))
					imageUrl = "http://m.jokes.example/weibo/snapjoke?docid="
							+ docid;
			}
			else
			{
				shareType = ShareType.TYPE_2;
				imageUrl = ni.image;
			}

			// The fixed image applies only when both the item image and the chosen URL are empty,
			// so a dtype 10 item with an image but an empty id keeps imageUrl null.
			if (TextUtils.isEmpty(ni.image)
					&& TextUtils.isEmpty(imageUrl))
				imageUrl = "http://static.media.example/web/share_image.png";
		}
	}

	public static final class ShareType
	{
		public static final int TYPE_1 = 1;
		/**
		 * Each constant is one more than the previous one, giving the values 1 through 7.
		 */
		public static final int TYPE_2 = TYPE_1 + 1;
		public static final int TYPE_3 = TYPE_2 + 1;
		public static final int TYPE_4 = TYPE_3 + 1;
		public static final int TYPE_5 = TYPE_4 + 1;
		public static final int TYPE_6 = TYPE_5 + 1;
		public static final int TYPE_7 = TYPE_6 + 1;

		@SuppressWarnings("unused")
		private static final int[] ALL_TYPES = new int[] { TYPE_1, TYPE_2,
				TYPE_3, TYPE_4, TYPE_5, TYPE_6, TYPE_7 };

		protected ShareType()
		{
		}
	}

	public final String getBody()
	{
		// Parsed content wins even over a non-null body, so body is returned only when content is
		// null.
		return content != null ? content : body;
	}
}
