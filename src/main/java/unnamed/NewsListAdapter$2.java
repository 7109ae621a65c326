/*
 * Handles clicks on a video card row by passing the video's docId and videoId to the adapter's
 * listener. If no listener is set, the click is ignored.
 */
package unnamed;

import android.view.View;

final class NewsListAdapter$2 implements View.OnClickListener {
    final NewsListAdapter adapter;
    final VideoItem video;

    NewsListAdapter$2(NewsListAdapter adapter, VideoItem video) {
        this.adapter = adapter;
        this.video = video;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick2(video.docId, video.videoId);
        }
    }
}
