/*
 * Caches the child views of one comment row, plus the comment bound to it, so recycled rows are
 * rebound without lookups.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.jalrelia.yidian.image.YdNetworkImageView;

public final class CommentViewHolder {
    public YdNetworkImageView iconView;
    public TextView timeView;
    public TextView nameView;
    public TextView contentView;
    public Comment comment;

    /**
     * Filled only when the row first shows replies, and null before that.
     */
    public View replyContainer;
    public TextView[] replyViews;
    public View moreButton;
}
