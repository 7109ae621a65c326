/*
 * Error callback for the like button in the Facebook page dialog. It holds the fragment that shows
 * that dialog and receives each FacebookException the LikeView reports.
 */
package unnamed;

import com.facebook.FacebookException;
import com.facebook.share.widget.LikeView;

final class LikeErrorListener implements LikeView.OnErrorListener {
	final NaviChannelFragment fragment;


    LikeErrorListener(NaviChannelFragment localNaviChannelFragment) {
		fragment = localNaviChannelFragment;
	}

	 @Override
	 public final void onError(FacebookException error) {
		 new StringBuilder("like error: ").append(error.toString());
	 }
}
