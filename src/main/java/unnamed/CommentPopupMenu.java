/*
 * Shows a popup menu with reply, share, copy and delete actions for the Comment in the comment
 * field, which callers set before showing it. Each action tells actionListener which button was
 * used. Delete sends a DeleteCommentTask and records the comment for that task in pendingDeletes,
 * so deleteCallback reports the comment that was chosen even if the field has changed since. The
 * popup is dismissed after every click except a delete attempted while offline.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.comment.HipuBasedCommentActivity;

public final class CommentPopupMenu implements View.OnClickListener {
    public HipuBasedCommentActivity activity;
    public PopupWindow popupWindow;
    public View replyButton;
    public View shareButton;
    public View copyButton;
    public View deleteButton;
    public View popupView;
    public Comment comment;
    private String docId;
    public OnMenuActionListener actionListener;
    /**
     * Maps each pending delete task to the comment it deletes. Entries are removed when the task's
     * callback runs.
     */
    private final Map<DeleteCommentTask, Comment> pendingDeletes = new HashMap<DeleteCommentTask, Comment>();

    public CommentPopupMenu(HipuBasedCommentActivity activity, String docId) {
        this.activity = activity;
        this.docId = docId;
        final LayoutInflater inflater = LayoutInflater.from(activity);
        popupView = inflater.inflate(R.layout.comment_popup_menu, null);
        popupWindow = new PopupWindow(popupView);
        // The popup does not take focus, but it accepts touches and lets outside touches reach it.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
        replyButton = popupView.findViewById(R.id.replyBtn);
        replyButton.setOnClickListener(this);
        shareButton = popupView.findViewById(R.id.shareBtn);
        shareButton.setOnClickListener(this);
        copyButton = popupView.findViewById(R.id.copyBtn);
        copyButton.setOnClickListener(this);
        deleteButton = popupView.findViewById(R.id.deleteBtn);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.replyBtn) {
            UserActionLogger.logEventWithSource("replyComment", "popup");
            String name = comment.nickname;
            String reply = activity.getString(R.string.comment_re, name);
            activity.onWriteComment(v, comment, reply);

            if (actionListener != null) {
                actionListener.onAction(id, comment);
            }
        } else if (id == R.id.shareBtn) {

            UserActionLogger.logEventWithSource("shareComment", "popup");
            activity.onShareClicked(v);
            if (actionListener != null) {
                actionListener.onAction(id, comment);
            }
        } else if (id == R.id.copyBtn) {
            // API level 11 and above use the content ClipboardManager with a plain-text ClipData.
            // Older levels use android.text.ClipboardManager.
            if (Build.VERSION.SDK_INT >= 11) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("comment", comment.content);
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                clipboard.setText(comment.content);
            }
            Toast.makeText(activity, R.string.comment_copy_clipboard, Toast.LENGTH_SHORT).show();

            UserActionLogger.logEventWithSource("copyComment", activity.docId);
            if (actionListener != null) {
                actionListener.onAction(id, comment);
            }
        } else if (id == R.id.deleteBtn) {
            HipuApplication application = HipuApplication.getInstance();
            // When offline, a toast is shown and the method returns early, so the popup stays open
            // and no task is sent.
            if (!application.connected) {
                ToastUtil.showToast(R.string.delete_comment_no_network, false);
                return;
            } else {
                DeleteCommentTask task = new DeleteCommentTask(deleteCallback, (byte) 0);
                // A top-level comment, with no parentComment, is deleted by comment_id and also
                // sets task.commentId. A reply is deleted by reply_id.
                if (comment.parentComment == null) {
                    task.commentId = comment.commentId;
                    task.request.putParam("docid", docId);
                    task.request.putParam("comment_id", comment.commentId);

                } else {
                    task.request.putParam("docid", docId);
                    task.request.putParam("reply_id", comment.commentId);

                }
                // The comment is recorded before the task starts, so the callback can always find
                // it.
                pendingDeletes.put(task, comment);
                activity.addListener(task);
                task.waitForSession();

                // The delete is logged with the doc id and comment id as soon as the request is
                // sent, before the result is known.
                ContentValues values = new ContentValues();
                values.put("docid", docId);
                values.put("commentid", comment.commentId);
                UserActionLogger.logEventWithValues("deleteComment", activity.docId, values);
            }
        }

        popupWindow.dismiss();
    }

    private TaskListener deleteCallback = new TaskListener() {

        @Override
        public final void onTaskDone(Task event) {
            if (event instanceof DeleteCommentTask) {
                DeleteCommentTask task = (DeleteCommentTask) event;
                // The listener hears about a delete only when the server reports success. It
                // receives the comment that was selected when the delete was requested.
                Comment deleted = pendingDeletes.remove(task);
                if (task.response.success) {
                    if (actionListener != null) {
                        actionListener.onAction(R.id.deleteBtn, deleted);
                    }
                } else {
                    ToastUtil.showToast("Failed to delete comment!", false);
                }

            }
        }

        @Override
        public final void onCancel() {
        }
    };

    /**
     * id is the view id of the button that was used, and comment is the comment it acted on.
     */
    public static interface OnMenuActionListener {
        void onAction(int id, Comment comment);
    }
}
