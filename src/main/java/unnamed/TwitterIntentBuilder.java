package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.net.URL;
import java.util.List;

/**
 * Builds the intent that hands a tweet to the installed app of ShareTarget.TWITTER. When no such
 * app takes it, build() returns null and the caller opens the tweet page of the web instead.
 */
public final class TwitterIntentBuilder {

	public static final class Builder {
		public final Context context;
		public String text;
		public URL url;
		public Uri imageUri;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setText(String text) {
			this.text = text;
			return this;
		}

		/**
		 * ACTION_SEND with the text and the image, aimed at the first
		 * activity of that target's package that accepts it; null when there is none.
		 */
		public Intent build() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			if (imageUri != null) {
				intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				intent.setType("image/jpeg");
			} else {
				intent.setType("text/plain");
			}
			List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo info : handlers) {
				if (info.activityInfo.packageName.startsWith(ShareTarget.TWITTER.packageName)) {
					intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					return intent;
				}
			}
			return null;
		}
	}
}
