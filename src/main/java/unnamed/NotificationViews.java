/*
 * Helpers for push notifications. fetchBitmap downloads a resized image directly over a URL
 * connection, outside the Volley queue. bindViews fills a RemoteViews with the message text, an
 * icon and colors, reading the text, bold flag, color and digest type from the PushMessage.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import com.jalrelia.yidian.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class NotificationViews {
  public static Bitmap fetchBitmap(String url, int type) {
    // The url is rewritten through the resizing service for the given type. A null or empty url
    // returns null before any connection is opened.
    url = ImageRequestManager.getImageUrl(url, type, false);
    if (url == null)
      return null;
    // Try-with-resources closes the stream whether or not decoding succeeds, and any IOException
    // makes the method return null.
    try (InputStream in = (InputStream) new URL(url).getContent()) {
      return BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  public static void bindViews(RemoteViews remoteViews, PushMessage message, String txt) {
    // A null or empty txt falls back to the message's alert text.
    CharSequence ok = TextUtils.isEmpty(txt) ? message.alert : txt;
    SpannableString spanable = new SpannableString(ok);
    if (message.bold) {
      spanable.setSpan(new StyleSpan(Typeface.BOLD), 0, spanable.length(),
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    remoteViews.setTextViewText(R.id.text, spanable);
    int imgRes = R.drawable.ic_notification_large;
    // Digest pushes get the evening logo only when the type is exactly "evening"; any other type
    // gets the morning logo.
    if (message instanceof DigestPush) {
      imgRes = "evening".equals(((DigestPush) message).type)
          ? R.drawable.logo_digest_evening
          : R.drawable.logo_digest_morning;
    }
    remoteViews.setImageViewResource(R.id.image, imgRes);

    PushMessage.Color2 color = message.color;
    // White and yellow messages get black text; every other color, including null, gets white
    // text.
    remoteViews.setTextColor(R.id.text,
        (color == PushMessage.Color2.WHITE || color == PushMessage.Color2.YELLOW)
            ? 0xFF000000 : 0xFFFFFFFF);
    color = message.color;
    // Colors not listed, such as white or null, leave the mask background at opaque white.
    int colorInt = 0xFFFFFFFF;
    if (color == PushMessage.Color2.BLACK) {
      colorInt = 0xFF000000;
    } else if (color == PushMessage.Color2.BLUE) {
      colorInt = 0xFF1B82F2;
    } else if (color == PushMessage.Color2.ORANGE) {
      colorInt = 0xFFFCC03F;
    } else if (color == PushMessage.Color2.YELLOW) {
      colorInt = 0xFFFF9A1F;
    }
    remoteViews.setInt(R.id.mask, "setBackgroundColor", colorInt);
  }
}
