/*
 * Cancel callback for the Facebook like dialog. It reports the cancelled popup using the channel
 * title and page url given at construction, and the dialog closes on its own.
 */
package unnamed;

import android.content.DialogInterface;

final class LikeCancelListener implements DialogInterface.OnCancelListener {
    final NaviChannelFragment fragment;

    final String title;
    final ShareInfo pageInfo;

    LikeCancelListener(NaviChannelFragment localNaviChannelFragment, String str,
            ShareInfo localFacebookPageInfo) {
        fragment = localNaviChannelFragment;
        title = str;
        pageInfo = localFacebookPageInfo;
    }

	 @Override
	 public final void onCancel(DialogInterface dialog) {
		 AnalyticsTracker.trackCancelFacebookPopup(title, pageInfo.url);
	 }
}
