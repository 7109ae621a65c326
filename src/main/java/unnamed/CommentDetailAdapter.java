/*
 * Lists the replies to one comment and loads them in pages of 50 through CommentRepliesTask, keyed
 * by the comment id and lastReplyId. The static emptyMoreItem sentinel, when placed in replies, is
 * drawn as a "more" row. Clicking it shows progressBar, hides moreButton and calls fetchReplies.
 * fetchCallback undoes that on success, resets the fetch budget, and passes every finished task to
 * listener. The adapter never adds replies from a response itself: callers use addReply and keep
 * lastReplyId up to date.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;

import java.util.ArrayList;

public final class CommentDetailAdapter extends BaseAdapter {

    public ArrayList<Comment> replies = new ArrayList<Comment>();
    public String lastReplyId;
    public View.OnTouchListener touchListener;
    public OnRepliesListener listener;
    /**
     * One static sentinel shared by every adapter instance. getItemViewType and getView recognize
     * it by identity, not by content.
     */
    public static Comment emptyMoreItem = new Comment();
    public ProgressBar progressBar;
    public View moreButton;
    private HipuBaseAppCompatActivity activity;
    private String commentId;
    /**
     * fetchReplies runs while this is at least 0, so up to five requests can be sent without a
     * success. Each success resets it to 4.
     */
    private int remainingFetches = 4;

    public CommentDetailAdapter(HipuBaseAppCompatActivity activity, String commentId) {
        this.activity = activity;
        this.commentId = commentId;
    }

    @Override
    public final Object getItem(int position) {
        return getReply(position);
    }

    public final void fetchReplies() {
        if (remainingFetches >= 0) {
            remainingFetches--;
            CommentRepliesTask repliesTask = new CommentRepliesTask(fetchCallback, (byte) 0);
            String commentId = this.commentId;
            String contentId = lastReplyId;
            repliesTask.commentId = commentId;
            repliesTask.contentId = contentId;
            repliesTask.request.putParam("comment_id", commentId);
            repliesTask.request.putParam("count", 50);
            // While lastReplyId is null or empty, last_reply_id is left out and the first page is
            // requested.
            if (!TextUtils.isEmpty(contentId)) {
                repliesTask.request.putParam("last_reply_id", contentId);
            }

            activity.addListener(repliesTask);
            repliesTask.waitForSession();
        }
    }

    private TaskListener fetchCallback = new TaskListener() {
        @Override
        public final void onCancel() {
        }

        @Override
        public final void onTaskDone(Task event) {
            activity.removeListener(event);
            // Without a listener, the result is ignored and the progress bar and More button keep
            // their current visibility.
            if (listener != null) {
                CommentRepliesTask task = (CommentRepliesTask) event;
                if (task.getResult().isSuccess() && task.response.success) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (moreButton != null) {
                        moreButton.setVisibility(View.VISIBLE);
                    }
                    remainingFetches = 4;
                }
                listener.onRepliesLoaded(task);
            }
        }
    };

    public final boolean addReply(Comment com) {
        return replies.add(com);
    }

    public final boolean removeReply(Comment reply) {
        return replies.remove(reply);
    }

    @Override
    public final int getCount() {
        return replies.size();
    }

    /**
     * Returns null for any position outside 0 to size - 1.
     */
    public final Comment getReply(int position) {
        Comment result = null;
        if (position >= 0 && position < replies.size()) {
            result = replies.get(position);
        }
        return result;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        Comment com = getReply(position);
        // View type 1 is the more row and view type 0 is a normal reply, so recycling never mixes
        // the two layouts.
        if (com == emptyMoreItem) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Comment com = getReply(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // For the more row, the adapter keeps references to this row's progress bar and More
            // button in its public fields, and fetchCallback later changes their visibility.
            if (com == emptyMoreItem) {
                convertView = inflater.inflate(R.layout.comment_detail_item_more_layout, parent, false);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressBar.setVisibility(View.VISIBLE);
                        moreButton.setVisibility(View.GONE);
                        fetchReplies();
                    }
                });

                progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
                moreButton = convertView.findViewById(R.id.btnMore);
            } else {
                convertView = inflater.inflate(R.layout.comment_detail_item_layout, parent, false);
                ReplyHolder holder = new ReplyHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tvReply);
                // Reply rows share the externally supplied touchListener, and the holder stores
                // their text view.
                convertView.setOnTouchListener(touchListener);
                convertView.setTag(holder);
            }
        }

        int id = convertView.getId();
        // Text is bound only when the row's view id is R.id.comment_detail. The more row is left
        // exactly as inflated.
        if (id == R.id.comment_detail) {
            ReplyHolder holder = (ReplyHolder) convertView.getTag();
            holder.textView.setText(CommentTextBuilder.buildReplyPrefix(com, com.rootComment));
        }

        return convertView;
    }

    public static interface OnRepliesListener {
        void onRepliesLoaded(CommentRepliesTask task);
    }

    static final class ReplyHolder {
        public TextView textView;
    }
}
