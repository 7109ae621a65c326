/*
 * Cancel button handler for the Facebook like dialog. On click it closes whatever dialog the
 * fragment holds at that moment, then reports the cancelled popup with the channel title and page
 * url.
 */
package unnamed;

import android.view.View;

final class LikeCancelClickListener implements View.OnClickListener {
    final NaviChannelFragment fragment;

    final String title;
    final ShareInfo pageInfo;


    LikeCancelClickListener(NaviChannelFragment localNaviChannelFragment, String str,
            ShareInfo localFacebookPageInfo) {
        fragment = localNaviChannelFragment;
        title = str;
        pageInfo = localFacebookPageInfo;
    }

	 @Override
	 public final void onClick(View view) {
		 if (fragment.facebookDialog != null) {
			 fragment.facebookDialog.dismiss();
		 }
		 AnalyticsTracker.trackCancelFacebookPopup(title, pageInfo.url);
	 }
}
