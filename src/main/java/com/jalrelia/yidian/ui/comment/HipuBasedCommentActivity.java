/*
 * Base activity for screens that show an article's comments: it opens the share sheet, the comment
 * composer and, for guests, a login screen, then merges the composer's result into the local
 * comment tree. A write request stores the reply target and hint in fields, then either calls
 * onSwipe directly or waits for the login result (request code 113), which calls onSwipe only if
 * the account is no longer a guest. onSwipe starts AddCommentActivity with request code 111, and
 * the returned comment is marked as the user's own and attached under the root of the thread it
 * answers. Subclasses set newsItem, progressView and the flags; while newsItem is null, neither
 * share nor compose does anything.
 */
package com.jalrelia.yidian.ui.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;
import com.jalrelia.yidian.ui.content.AddCommentActivity;
import com.jalrelia.yidian.ui.guide.CommentLoginActivity;
import com.jalrelia.yidian.ui.share.ShareAppActivity;

import java.util.ArrayList;

import unnamed.Comment;
import unnamed.EventReporter;
import unnamed.NewsItem2;
import unnamed.NewsShareInfo;
import unnamed.SessionManager;
import unnamed.UserAccount;
import unnamed.UserActionLogger;

public abstract class HipuBasedCommentActivity extends HipuBaseAppCompatActivity {
    /**
     * Hint for the composer, kept in a field so that it survives the login round trip before
     * onSwipe reads it.
     */
    private String pendingHint;
    /**
     * Comment being answered, or null for a top-level comment; set by onWriteComment and cleared
     * after each composer result that carries data.
     */
    protected Comment replyTarget;
    protected NewsItem2 newsItem;
    protected String shareTarget;
    public String docId;

    protected boolean showLikeButton = false;
    /**
     * When true, the share payload gets the article URL as its share URL.
     */
    protected boolean shareWithSession = false;
    protected String sourceLabel;
    public View progressView;

    /**
     * Request codes that onActivityResult uses to tell the share, composer and login results
     * apart; results for 109 are not handled there.
     */
    private static final int INTENT_SHARE = 109;
    private static final int INTENT_ADD_COMMENT = 111;
    private static final int INTENT_LOGIN_FOR_COMMENT = 113;

    /**
     * docId is used for share reporting and comment logging; the composer itself receives
     * newsItem.docId instead.
     */
    public HipuBasedCommentActivity(String docId) {
        this.docId = docId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onShareClicked(View v) {
        // Shows the progress view, then builds the share payload and slides ShareAppActivity up
        // from the bottom, but only when newsItem is set.
        if (isFinishing()) return;

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }

        if (newsItem != null) {
            Intent shareIntent = new Intent(HipuBasedCommentActivity.this, ShareAppActivity.class);
            NewsShareInfo shareInfo = new NewsShareInfo(newsItem);
            if (shareWithSession) {
                String session = null;
                SessionManager session1 = SessionManager.getInstance();
                String sessionId = session1.cookie;
                if (sessionId != null) {
                    // The session cookie loses its JSESSIONID= prefix, so "JSESSIONID=abc" becomes
                    // "abc".
                    if (sessionId.startsWith("JSESSIONID=")) {
                        sessionId = sessionId.substring("JSESSIONID=".length());
                    }
                    session = sessionId;
                }
                shareInfo.shareUrl = newsItem.url;
            }

            shareIntent.putExtra("shareData", shareInfo);
            // The current like state is sent only when the subclass turned the like button on.
            if (showLikeButton) {
                shareIntent.putExtra("showLikeButton", true);
                shareIntent.putExtra("isLike", newsItem.liked);
            }
            EventReporter.reportDocShare(
                    sourceLabel,
                    newsItem.channelId,
                    docId,
                    (newsItem != null)?newsItem.impId:null);
            startActivityForResult(shareIntent, INTENT_SHARE);
            overridePendingTransition(R.anim.slide_in_from_bot, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login returned: the composer opens only if the account is now a non-guest, whatever the
        // result code.
        if (requestCode == INTENT_LOGIN_FOR_COMMENT) {
            if (!SessionManager.getInstance().getAccount().isGuest()) {
                // go to AddComment Activity
                onSwipe();
            }
        } else if (requestCode == INTENT_ADD_COMMENT && data != null) {
            Comment newComment = (Comment) data.getSerializableExtra("comment");
            if (newComment != null) {
                newComment.mine = true;
                // Threads are two levels deep. A reply to a top-level comment uses that comment as
                // root, and a reply to a reply reuses that reply's root, so every reply lands in
                // the root's list.
                if (replyTarget != null) {
                    newComment.parentComment = replyTarget;
                    if (replyTarget.rootComment == null) {
                        newComment.rootComment = replyTarget;
                    } else {
                        newComment.rootComment = replyTarget.rootComment;
                    }

                    if (newComment.rootComment.replies == null) {
                        newComment.rootComment.replies = new ArrayList<Comment>();
                    }

                    newComment.rootComment.replies.add(newComment);

                    // too many replies to preview inline, open the comment detail page
                    if (newComment.rootComment.replies != null && newComment.rootComment.replies.size() > 3) {
                        CommentDetailActivity.open(this, newComment.rootComment, newsItem);
                    }
                }
            }
            // Cleared even when no comment came back, so the next write starts without a target.
            replyTarget = null;
            UserActionLogger.logEvent("sentReply");
        }
    }

    public void onWriteComment(View v, Comment replyTo, String hint) {

        SessionManager session = SessionManager.getInstance();

        UserAccount user = session.getAccount();

        // Target and hint are stored before the guest check because the login path reads them only
        // later, in onSwipe.
        replyTarget = replyTo;
        pendingHint = hint;
        // A guest logs in first; onActivityResult(113) opens the composer afterwards.
        if (user.isGuest()) {
            startActivityForResult(new Intent(this, CommentLoginActivity.class), INTENT_LOGIN_FOR_COMMENT);
            return;
        }
        onSwipe();
    }

    public void onWriteComment(View v) {
        // Top-level comment with an empty hint.
        onWriteComment(v, null, "");
    }

    /**
     * Needs newsItem. It passes the article's docid, the item, a null request id, the hint and,
     * for replies, the answered comment's id, which AddCommentActivity reads as replyId.
     */
    private void onSwipe() {
        if (newsItem != null) {
            UserActionLogger.logEventWithSource("addComment", docId);

            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            Intent addCommentIntent = new Intent(HipuBasedCommentActivity.this, AddCommentActivity.class);
            addCommentIntent.putExtra("docid", newsItem.docId);
            addCommentIntent.putExtra("news", newsItem);
            addCommentIntent.putExtra("web_requestId", (String)null);

            if (pendingHint != null) {
                addCommentIntent.putExtra("hint", pendingHint);
            }

            if (replyTarget != null) {
                addCommentIntent.putExtra("replyId", replyTarget.commentId);
            }

            startActivityForResult(addCommentIntent, INTENT_ADD_COMMENT);
            overridePendingTransition(R.anim.slide_in_from_bot, 0);
        }
    }

}
