/*
 * Shows the comment list for one news item and feeds the user's new comments and replies back into
 * it. onCreate reads the item from the intent, primes the CommentAdapter with an empty placeholder
 * or a loading row, and starts the fetch. onWriteComment stores the reply target and hint, then
 * either sends a guest to log in (request 130) or opens the composer (request 131).
 * onActivityResult places the returned comment as a top-level entry or inside its root's reply
 * list. replyTarget and hint are shared across these calls, and replyTarget is cleared once a
 * composer result carrying data arrives.
 */
package com.jalrelia.yidian.ui.comment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;
import com.jalrelia.yidian.ui.content.AddCommentActivity;
import com.jalrelia.yidian.ui.guide.CommentLoginActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import com.android.volley.Response;
import unnamed.CircleBitmapDrawable;
import unnamed.Comment;
import unnamed.CommentAdapter;
import unnamed.FileStorageUtil;
import unnamed.ImageDownloadRequest;
import unnamed.NewsItem2;
import unnamed.SessionManager;
import unnamed.UserAccount;
import unnamed.UserActionLogger;

public class CommentActivity extends HipuBaseAppCompatActivity
{
    private static final String TAG = CommentActivity.class
            .getSimpleName();

    public View loadingView;
    /**
     * Bound to the main looper so the runnable posted after a new comment runs on the UI thread.
     */
    private Handler handler = new Handler(Looper
                                                  .getMainLooper());
    private ListView commentList;

    private ImageView profileImage;

    protected NewsItem2 news;
    protected String docId;

    private CommentAdapter adapter;

    /**
     * Comment being replied to; null means a new top-level comment. Set by onWriteComment and read
     * by openAddComment and onActivityResult.
     */
    protected Comment replyTarget;

    private String hint;

    /**
     * Source label sent with the "addComment" event, separate from pageName, which onCreate sets
     * before the base onCreate runs.
     */
    protected String pageName2 = "commentview";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        pageName = "comment";
        super.onCreate(savedInstanceState);

        HipuApplication.getInstance().applyTheme(this);
        setContentView(R.layout.particle_comment_layout);

        initToolbar();
        commentList = (ListView) findViewById(R.id.comment_list);
        profileImage = (ImageView) findViewById(R.id.img_profile);

        Intent intent = getIntent();
        // Without an intent nothing is set up: the activity finishes, and the profile image and
        // tracking below are skipped.
        if (intent == null) {
            finish();
        } else {
            docId = intent.getStringExtra("docid");
            new StringBuilder().append("docid=").append(docId);
            news = (NewsItem2)
                    getIntent().getSerializableExtra("news");

            adapter = new CommentAdapter(this, commentList);
            commentList.setAdapter(adapter);
            // With no news item the adapter stays attached but empty, and no fetch is started.
            if (news != null) {
                adapter.article = news;
                adapter.sourceInfo = news.sourceInfo;
                // Resets the adapter to a fresh state: no rows, loading flagged, and more pages
                // assumed.
                adapter.items.clear();
                adapter.showLoading = true;
                adapter.hasMore = true;
                // Only an exact count of 0 counts as no comments; a count of -1, for example,
                // still takes the loading path.
                if (adapter.article != null && adapter.article.commentCount == 0) {
                    adapter.hasComments = false;
                } else {
                    adapter.hasComments = true;
                }
                // A negative count leaves totalCount at the adapter's own default.
                if (adapter.article != null && adapter.article.commentCount >= 0) {
                    adapter.totalCount = adapter.article.commentCount;
                }
                // Show the empty placeholder when there are no comments yet
                if (!adapter.hasComments) {
                    CommentAdapter.ViewItem emptyItem = new CommentAdapter.ViewItem<>(
                            CommentAdapter.ItemType.EMPTY_COMMENT,
                            adapter.placeholderData);
                    adapter.items.add(emptyItem);
                } else {
                    adapter.items.add(adapter.loadingItem);
                }
                // Renders the placeholder or loading row before the fetch starts.
                adapter.notifyDataSetChanged();
                adapter.fetchComments();
            }

            updateProfileImage();

            AnalyticsTracker
                    .trackCommentButton();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    public void onBackClicked(View v)
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        try {
            Intent intent = new Intent();

            if (news != null) {
                // The count returned is the one last written by setCommentCount, so the caller can
                // refresh its own count.
                intent.putExtra("comment_count", news.commentCount);
            }

            setResult(RESULT_OK, intent);
            super.onBackPressed();
        } catch (Exception e) {
            // If the normal back path throws, the activity still closes with the result already
            // set.
            finish();
        }

        overridePendingTransition
                (0, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int
                                            requestCode, int resultCode, Intent intent)
    {
        // Request 130 returns from the login screen; the composer opens only if login left a
        // non-guest account, so a cancelled login does nothing.
        if (requestCode == 130) {
            if (!SessionManager.getInstance()
                    .getAccount().isGuest()) {
                openAddComment();
                updateProfileImage();
            }
        } else if (requestCode == 131) {
            // Request 131 returns from the composer with the posted comment.
            if (intent != null) {
                Comment comment = (Comment)
                        intent.getSerializableExtra("comment");
                if (comment != null) {
                    comment.mine = true;

                    // Replies stay two levels deep: replying to a top-level comment makes it the
                    // root, and replying to a reply reuses that reply's root. For example,
                    // replying to reply R under root A gives parent R and root A.
                    if (replyTarget != null) {
                        comment.parentComment =
                                replyTarget;
                        if (replyTarget.rootComment == null) {
                            comment.rootComment = replyTarget;
                        } else {
                            comment.rootComment =
                                    replyTarget.rootComment;
                        }

                        if (comment.rootComment.replies == null) {
                            comment.rootComment.replies =
                                    new ArrayList<Comment>();
                        }
                        ArrayList<Comment> replies = comment.rootComment.replies;
                        replies.add(comment);
                        // Once the root holds more than three replies, for example when the fourth
                        // has just been added, the thread opens in CommentDetailActivity.
                        if (replies != null && replies.size() > 3) {
                            CommentDetailActivity.open
                                    (this, comment.rootComment,
                                            news);
                        }
                    } else {
                        adapter.addComment(comment);
                    }

                    adapter.notifyDataSetChanged();
                    // Posted so the scroll runs after the list has handled the data change.
                    handler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            commentList
                                    .smoothScrollToPosition(0);
                        }
                    });
                }

                replyTarget = null;

                // analytics tracking
                UserActionLogger
                        .logEvent("sentReply");
            }
        }
    }

    /**
     * Also stores the count on the news item, so onBackPressed returns it. A count of 1 gives "1
     * comment"; 0 or 5 give "0 comments" and "5 comments".
     */
    public final void setCommentCount(int count)
    {
        news.commentCount = count;
        String title = "";
        if (count > 0 && count <= 1) {
            title = news.commentCount + " comment";
        } else {
            title = news.commentCount + " comments";
        }

        toolbar.setTitle(title);
    }

    public void onWriteComment(View v,
                                      Comment replyTo,
                                      String hint)
    {
        UserAccount account = SessionManager.getInstance()
                .getAccount();
        replyTarget = replyTo;
        this.hint = hint;
        // A guest logs in first; onActivityResult(130) opens the composer afterwards.
        if (account.isGuest()) {
            startActivityForResult(new Intent(this, CommentLoginActivity.class), 130);
            return;
        }
        openAddComment();
    }

    public void onWriteComment(View v)
    {
        onWriteComment(v, null,
                "");
    }

    /**
     * Does nothing until a news item is loaded. Passes the doc id, news item, optional hint and
     * the reply target's id, and the result returns through request 131.
     */
    private void openAddComment()
    {
        if (news == null) {
            return;
        }

        // analytics tracking
        UserActionLogger
                .logEventWithSource("addComment",
                        pageName2);

        // Shown as the composer opens; nothing in this class hides it again.
        if (loadingView != null) {
            loadingView.setVisibility(View
                    .VISIBLE);
        }

        Intent intent = new Intent(this,
                AddCommentActivity
                        .class);
        intent.putExtra("docid", news.docId);
        intent.putExtra("news", news);
        intent.putExtra("web_requestId",
                (String) null);
        if (hint != null) {
            intent.putExtra("hint", hint);
        }

        if (replyTarget != null) {
            intent.putExtra("replyId",
                    replyTarget.commentId);
        }

        startActivityForResult(intent,
                131);

        overridePendingTransition
                (R.anim.slide_in_from_bot,
                        0);
    }

    /**
     * Picks the toolbar avatar: the default image when the user name starts with "HG_" or there is
     * no profile URL, the sign-in image when the URL ends in "user_default.png", and otherwise the
     * cached file for that URL.
     */
    final void updateProfileImage()
    {
        CircleBitmapDrawable circleBitmapDrawable;
        UserAccount account = SessionManager
                .getInstance().getAccount();
        // Java groups this as (name non-null and starts with "HG_") or URL empty, so an empty URL
        // takes this branch even when the user name is null.
        if (account.userName != null && (account
                .userName.startsWith("HG_")) || TextUtils
                .isEmpty(account.profileUrl)) {
            setProfileImageResource(R.drawable
                    .profile_default);
        } else if (account.profileUrl
                .endsWith("user_default.png")) {
            setProfileImageResource(R.drawable
                    .im_profile_signin);
        } else {
            Bitmap profile = null;
            String profileSavePath =
                    FileStorageUtil
                            .getImageFilePath
                                    (account.profileUrl,
                                            0);
            File saveFile = new File
                    (profileSavePath);
            try {
                // When the file isn't cached, a download request is built whose listener calls
                // this method again; meanwhile profile stays null, so the current image is kept.
                if (saveFile.exists()) {
                    profile = BitmapFactory
                            .decodeFile
                                    (profileSavePath);
                } else {
                    profileSavePath =
                            FileStorageUtil
                                    .getImageFilePath(account.profileUrl,
                                            0);
                    new ImageDownloadRequest(account.profileUrl,
                            new Response.Listener()
                            {
                                @Override
                                public void onResponse(Object
                                                           result)
                                {
                                    updateProfileImage();
                                }
                            }, profileSavePath);
                }
                if (profile == null) {
                    return;
                }
            } catch (Exception nfe) {
                // A decoding failure deletes the cached file, so a later call takes the download
                // branch instead of reusing it.
                saveFile.delete();
                return;
            }
            circleBitmapDrawable = new CircleBitmapDrawable
                    (profile);
            profileImage.setImageDrawable
                    (circleBitmapDrawable);
        }
    }

    private void setProfileImageResource(int
                                                 resId)
    {
        Bitmap profileBitmap = BitmapFactory
                .decodeResource(getResources(), resId);
        CircleBitmapDrawable circleDrawable =
                new CircleBitmapDrawable
                        (profileBitmap);
        profileImage.setImageDrawable
                (circleDrawable);
    }

}
