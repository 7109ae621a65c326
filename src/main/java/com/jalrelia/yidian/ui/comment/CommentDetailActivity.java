/*
 * Shows one root comment as a list header with its replies below, and offers a popup of actions on
 * them, of which delete is handled here. The root comes in the intent from open() with its news
 * item; when no news item is passed, the root comes from the replies response and the news item is
 * fetched by doc id with retries. adapter.fetchReplies runs on each onResume, and results return
 * through the adapter's listener to handleCommentsResponse, which fills the header, appends
 * replies and manages the "more" row. A touch listener records the touch height that content
 * clicks use to place the popup.
 */
package com.jalrelia.yidian.ui.comment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.widgets.SwipableVerticalLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import com.android.volley.Response;
import unnamed.CircleBitmapDrawable;
import unnamed.Comment;
import unnamed.CommentDetailAdapter;
import unnamed.CommentPopupMenu;
import unnamed.CommentRepliesTask;
import unnamed.CommentViewHolder;
import unnamed.ContentRequest;
import unnamed.FileStorageUtil;
import unnamed.ImageDownloadRequest;
import unnamed.NewsDatabase;
import unnamed.NewsItem2;
import unnamed.SessionManager;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.TextLengthUtil;
import unnamed.TimeFormatUtil;
import unnamed.UserAccount;
import unnamed.UserActionLogger;

public class CommentDetailActivity
        extends HipuBasedCommentActivity implements
        CommentPopupMenu.OnMenuActionListener, SwipableVerticalLinearLayout.SwipeListener {
    private static final String TAG =
            CommentDetailActivity.class
                    .getSimpleName();

    private View loadingView;
    private View emptyView;
    private TextView emptyTextView;
    private ListView listView;

    /**
     * Root comment shown in the header; null until the intent or the first replies response
     * supplies it.
     */
    private Comment comment;

    /**
     * Id the adapter fetches replies for; taken from the root comment when one is passed,
     * otherwise from the "commentId" extra.
     */
    private String commentId;

    protected String replyHint;

    private TextView replyHintView;

    private View headerView;
    private CommentViewHolder headerHolder;
    private CommentDetailAdapter adapter;

    /**
     * True when the screen opened without a news item. It decides whether a missing root shows the
     * empty tip and whether the root may be adopted from the response, and it is logged on open
     * and on back.
     */
    private boolean fromMsgCenter = false;

    CommentPopupMenu commentPopup;
    /**
     * Tracks whether the popup was last shown, so it is dismissed before being shown again.
     */
    private boolean popupShowing = false;

    /**
     * Y of the latest touch on the header text, relative to that view; -1 until a touch arrives.
     */
    private int touchY = -1;
    private ImageView profileImage;

    private AdapterView.OnItemClickListener
            itemClickListener = new
            AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?>
                                                adapterView,
                                        View view,
                                        int pos,
                                        long
                                                id) {
                    // Clicks on the header row are ignored here; its text has its own click
                    // listener.
                    int viewId = view.getId();
                    if (viewId == R.id
                            .comment_detail_header) {
                        return;
                    }

                    // List positions include the header view, so it is subtracted to get the
                    // adapter index; with one header, position 3 maps to reply 2.
                    int index = pos - listView
                            .getHeaderViewsCount();
                    Comment reply = adapter
                            .getReply(index);
                    // The emptyMoreItem sentinel row loads the next batch of replies.
                    if (reply ==
                            CommentDetailAdapter
                                    .emptyMoreItem) {
                        adapter.fetchReplies();
                        UserActionLogger
                                .logEvent("moreComment");
                        return;
                    }

                    if (reply == null) {
                        return;
                    }

                    // The user's own replies get the popup with delete only instead of starting a
                    // reply.
                    if (reply.mine) {
                        showCommentPopup(view, 0,
                                reply, true);
                        return;
                    }

                    // analytics tracking
                    UserActionLogger
                            .logEventWithSource("replyComment",
                                    "dialog");
                    // Any other reply starts a reply to it, with a hint built from the comment_re
                    // string and that reply's nickname.
                    onWriteComment(view, reply,
                            getString(R.string
                                    .comment_re,
                                    reply.nickname));
                }
            };

    private View.OnClickListener
            contentClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int id = view.getId();
                    final CommentViewHolder holder =
                            (CommentViewHolder) view
                                    .getTag();

                    // Only the header text opens the popup here. The offset is the distance from
                    // the touch point to the view's bottom; a height of 300 and touchY of 100 give
                    // 200.
                    if (id == R.id
                            .comment) {
                        int ypos = view
                                .getHeight()
                                -
                                touchY;
                        showCommentPopup(view,
                                ypos,
                                holder
                                        .comment,
                                false);
                    }
                }
            };

    public CommentDetailActivity() {
        super("commentDetail");
    }

    // Shows the action popup above the touched comment; own replies in the list get delete only.
    private void showCommentPopup(View anchor,
                                  int offsetY,
                                  Comment target,
                                  boolean mine) {
        // The popup and its scroll listener are created on first use only, so the listener is
        // attached once.
        if (commentPopup ==
                null) {
            commentPopup = new
                    CommentPopupMenu(this, sourceLabel);

            listView
                    .setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int
                                scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int
                                firstVisibleItem, int
                                                                 visibleItemCount, int
                                                                 totalItemCount) {
                            // Hide the popup whenever the list scrolls.
                            commentPopup.popupWindow
                                    .dismiss();
                        }
                    });

            commentPopup.actionListener = this;
        }

        // Dismisses the previous popup before the next one is placed.
        if (popupShowing) {
            commentPopup.popupWindow
                    .dismiss();
            popupShowing =
                    false;
        }

        CommentPopupMenu popup = commentPopup;
        // Nothing is shown once the activity is finishing, though popupShowing is still set below.
        if (!popup.activity.isFinishing()) {
            popup.comment = target;
            DisplayMetrics metrics = HipuApplication
                    .getInstance().displayMetrics;
            // Delete shows only for the user's own comments. The mine flag then overrides this to
            // delete only, hiding reply, copy and share.
            if (target.mine) {
                popup.deleteButton.setVisibility(View.VISIBLE);
            } else {
                popup.deleteButton.setVisibility(View.GONE);
            }
            if (mine) {
                popup.replyButton.setVisibility(View.GONE);
                popup.copyButton.setVisibility(View.GONE);
                popup.shareButton.setVisibility(View.GONE);
                popup.deleteButton.setVisibility(View.VISIBLE);
            } else {
                popup.replyButton.setVisibility(View.VISIBLE);
                popup.copyButton.setVisibility(View.VISIBLE);
                popup.shareButton.setVisibility(View.VISIBLE);
            }
            // Measuring with 0, which MeasureSpec reads as unspecified, gives the content's
            // natural size, which is then used for the window.
            popup.popupView.measure(0, 0);
            popup.popupWindow.setWidth(popup.popupView
                    .getMeasuredWidth());
            popup.popupWindow.setHeight(popup.popupView
                    .getMeasuredHeight());
            // Centers the popup over the anchor; an anchor 600 wide and a popup 200 wide give an x
            // offset of 200.
            int xOffset = (anchor.getWidth()
                    - popup.popupWindow.getWidth()) / 2;
            // The negative y offset lifts the popup above the anchor's bottom edge by its own
            // height plus offsetY plus 10dp. For a header touch, this puts its bottom 10dp above
            // the touch point.
            popup.popupWindow.showAsDropDown(anchor,
                    xOffset,
                    -offsetY - popup.popupWindow.getHeight()
                            - (int) (metrics.density * 10.0F));
        }

        popupShowing = true;
    }

    @Override
    protected void onCreate(Bundle
                                    savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout
                .comment_detail_layout);

        initToolbar();

        // Swiping the root layout calls onSwipe, which closes the screen.
        SwipableVerticalLinearLayout
                swipableLayout =
                (SwipableVerticalLinearLayout)
                        findViewById(R.id
                                .rootView);
        swipableLayout
                .setOnSwipingListener(this);

        final Intent intent = getIntent();
        // The doc id comes from the "docId" extra and is replaced by the news item's id when a
        // news item is passed.
        sourceLabel = intent
                .getStringExtra("docId");
        comment = (Comment) intent
                .getSerializableExtra
                        ("comment");
        commentId = intent
                .getStringExtra("commentId");

        newsItem = (NewsItem2) intent
                .getSerializableExtra
                        ("newsData");
        // With no news item, the item is fetched by doc id when one is given, and the screen is
        // flagged as coming from the message center.
        if (newsItem == null) {
            fromMsgCenter = true;
            if (!TextUtils
                    .isEmpty(sourceLabel)) {
                loadComment(sourceLabel);
            }
        } else {
            sourceLabel =
                    newsItem.docId;
        }

        // A passed comment's id overrides the "commentId" extra.
        if (comment != null) {
            commentId =
                    comment.commentId;
        }

        listView = (ListView)
                findViewById(R.id
                        .listView);

        replyHintView =
                (TextView) findViewById(R.id
                        .txv_reply);

        loadingView = findViewById(R.id
                .loadingAnimation);
        progressView = findViewById(R.id.mask);
        emptyView = findViewById(R.id
                .emptyTip);
        emptyTextView = (TextView)
                findViewById(R.id.txtEmpty);
        profileImage = (ImageView)
                findViewById(R.id
                        .img_profile);

        // The adapter is built with commentId before the root may be known; its listener routes
        // each replies result to handleCommentsResponse.
        adapter = new
                CommentDetailAdapter(this,
                commentId);
        adapter.listener =
                new CommentDetailAdapter.OnRepliesListener() {
                    @Override
                    public
                    void
                    onRepliesLoaded
                            (CommentRepliesTask
                                     task) {
                        handleCommentsResponse(task);
                    }
                };
        // Reply rows share the touch listener that records touchY.
        adapter.touchListener =
                touchListener;

        View textHeader =
                LayoutInflater.from(this)
                        .inflate
                                (R.layout
                                        .comment_detail_item_header_layout,
                                        null);
        CommentViewHolder holder =
                new CommentViewHolder();
        holder.iconView =
                (YdNetworkImageView)
                        textHeader.findViewById
                                (R.id.imgIcon);
        holder.iconView
                .setCircle(true);

        holder.timeView = (TextView)
                textHeader.findViewById(R
                        .id.time);
        holder.nameView = (TextView)
                textHeader.findViewById(R
                        .id.name);

        holder.contentView =
                (TextView) textHeader
                        .findViewById(R.id
                                .comment);
        // The holder is tagged on the text view because contentClickListener reads the comment
        // from the clicked view's tag.
        holder.contentView
                .setOnClickListener(contentClickListener);
        holder.contentView
                .setOnTouchListener(touchListener);
        holder.contentView.setTag(holder);
        textHeader.setTag(holder);

        headerHolder = holder;
        // Fills the header now if the root came in the intent; otherwise handleCommentsResponse
        // fills it later.
        bindHeader(headerHolder);
        headerView = textHeader;

        listView.addHeaderView
                (headerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener
                (itemClickListener);

        // The list stays hidden behind the loading view until the first replies response.
        loadingView.setVisibility(View
                .VISIBLE);
        listView.setVisibility(View.GONE);

        updateProfileImage();

        UserActionLogger
                .logEventWithField("PageCommentDetailActivity",
                        "fromMsgCenter",
                        String.valueOf(fromMsgCenter));
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        // Replies are requested on every resume, including the first one after onCreate.
        if (adapter != null) {
            adapter.fetchReplies();
        }
    }

    /**
     * Swiping closes the screen with the same slide-out animation as back, but without the back
     * event log.
     */
    @Override
    public final void onSwipe() {
        finish();
        overridePendingTransition
                (0, R.anim
                        .slide_out_right);
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R
                .anim.slide_out_right);

        UserActionLogger
                .logEventWithField("backCmtDetail",
                        "frmMsgCenter", String.valueOf(fromMsgCenter));
    }

    /**
     * The plain write button replies to the root comment with an empty hint.
     */
    @Override
    public
    void
    onWriteComment(View v) {
        super.onWriteComment(v, comment, "");
    }

    public void onSourceNews(View v)
    {
        Intent intent = new Intent(this,
                GalriRenActivity
                        .class);
        intent.putExtra("docid",
                sourceLabel);
        startActivity(intent);

        UserActionLogger
                .logEvent("viewSrcNews");
    }

    /**
     * Opens the detail screen for a comment and its news item; nothing happens for a null or
     * finishing activity. No doc id extra is set, so the doc id comes from the news item, and a
     * null news item takes the message-center path.
     */
    public static void open(Activity ctx,
                            Comment comment,
                            NewsItem2
                                    newsItem) {
        if (ctx == null
                || ctx.isFinishing()) {
            return;
        }

        Intent intent = new Intent(ctx,
                CommentDetailActivity
                        .class);
        intent.putExtra("newsData",
                newsItem);
        intent.putExtra("comment",
                comment);

        ctx.startActivity(intent);
    }

    /**
     * Retry budget for the news item request. Starting at 4 and decremented before each attempt,
     * it allows up to five requests (at 4, 3, 2, 1 and 0) before loadComment stops; a success
     * resets it to 4.
     */
    private int retryCount = 4;
    private void loadComment(String
                                     docid)
    {
        if (retryCount >= 0) {
            retryCount--;

            ContentRequest request = new ContentRequest(this.loadCallback, (byte) 0);
            request.request.putParam("docid", docid);
            // "fields" is repeated once for each field wanted.
            request.request.putParam("fields", "docid&fields=title&fields=summary&fields=image&fields=video_urls");

            // The request is registered through addListener before waiting for the session, and
            // loadCallback removes it again when it finishes.
            addListener(request);
            request.waitForSession();
        }
    }

    private int loadLimit = 4;
    /**
     * Unregisters each finished task first, then hands content responses to handleNewsResponse.
     */
    TaskListener loadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            CommentDetailActivity.this.removeListener(task);
            if (task instanceof ContentRequest) {
                handleNewsResponse(task);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Fills the header from the root comment and makes that comment the default reply target with
     * a "re" hint; does nothing while the root is unknown.
     */
    private void bindHeader(CommentViewHolder
                                    holder) {
        if (comment == null) {
            return;
        }

        // A null nickname shows a single space.
        if (comment.nickname != null) {
            String shortName =
                    TextLengthUtil
                            .truncateText(
                                    comment.nickname);
            holder.nameView.setText
                    (shortName);
        } else {
            holder.nameView.setText
                    (" ");
        }
        // The time is formatted relative to the session's sync time.
        holder.timeView
                .setText(TimeFormatUtil
                        .formatRelativeTime(comment
                                        .createTime,
                                this, SessionManager
                                        .getInstance()
                                        .syncTime));
        holder.contentView.setText
                (comment.content);
        holder.iconView.setImageUrl
                (comment.profileIcon,
                        4,
                        false);
        holder.iconView
                .setDefaultImageResId(R
                        .drawable.profile_default);
        holder.comment = comment;

        replyHint =
                getString(R.string
                        .comment_re,
                        comment.nickname);
        replyTarget = comment;

        replyHintView.setText
                (replyHint);
    }

    /**
     * On success, retries are refilled and the first returned document becomes the news item; an
     * empty list leaves it unchanged. Any failure retries through loadComment while the budget
     * lasts.
     */
    public final void handleNewsResponse(Task
                                                 task)
    {
        ContentRequest rt = (ContentRequest)
                task;

        if (rt.getResult().isSuccess() && rt.response.success) {
            retryCount = 4;
            LinkedList<NewsItem2> newsArray = rt.documents;
            int size = newsArray
                    .size();

            if (size > 0) {
                newsItem = newsArray.get(0);
            }
        } else {
            loadComment
                    (sourceLabel);
        }
    }

    public final void handleCommentsResponse
            (Task
                     task) {
        // isDestroyed exists only from API 17, so it is checked only above SDK 16. A finishing or
        // destroyed screen ignores late responses.
        if (this.isFinishing()
                || Build.VERSION.SDK_INT >
                16
                && isDestroyed()) {
            return;
        }

        // Every response, success or failure, ends the loading state.
        listView.setVisibility(View
                .VISIBLE);
        loadingView.setVisibility(View
                .GONE);
        emptyView.setVisibility(View
                .GONE);

        CommentRepliesTask rt =
                (CommentRepliesTask) task;

        if (rt.getResult().isSuccess() && rt.response.success) {
            // progressBar and moreButton belong to the adapter's "more" row and may not exist yet.
            if (adapter.progressBar !=
                    null) {
                adapter.progressBar
                        .setVisibility(View
                                .GONE);
            }
            if (adapter.moreButton !=
                    null) {
                adapter.moreButton
                        .setVisibility(View
                                .VISIBLE);
            }

            loadLimit =
                    4;
            Comment rootComment =
                    rt.comment;
            // When the response has no root, the empty tip shows only on the message-center path.
            if (rootComment == null) {
                if (fromMsgCenter) {
                    emptyView
                            .setVisibility(View
                                    .VISIBLE);
                    listView.setVisibility
                            (View.GONE);
                }
                return;
            }

            // On the message-center path, the first root received becomes the header. If the news
            // item is already loaded and the comment is marked liked in the local database, its id
            // is stored in shareTarget.
            if (comment == null
                    && fromMsgCenter) {
                comment = rootComment;

                if (newsItem != null) {
                    if (NewsDatabase
                            .isCommentLiked(newsItem.docId,
                                    rootComment.commentId)) {
                        shareTarget =
                                rootComment.commentId;
                    }
                }

                bindHeader(headerHolder);
            }

            ArrayList<Comment> replies =
                    rootComment.replies;

            int replyCount = replies
                    .size();
            // The sentinel is removed and re-added so it stays last. A batch of 100 or more
            // replies gets the "more" row, and a smaller batch ends without it.
            if (replyCount > 0) {
                Comment.linkReplies(comment,
                        replies);
                adapter.replies.addAll
                        (replies);
                adapter.removeReply
                        (CommentDetailAdapter
                                .emptyMoreItem);
                if (replyCount >= 100) {
                    adapter.addReply
                            (CommentDetailAdapter
                                    .emptyMoreItem);
                }

                // The last reply's id is kept in the adapter as lastReplyId.
                Comment lastReply =
                        replies.get(
                                replies.size() -
                                        1);
                adapter.lastReplyId =
                        lastReply.commentId;

                adapter.notifyDataSetChanged();
                return;
            } else if (replyCount == 0) {
                adapter.removeReply
                        (CommentDetailAdapter
                                .emptyMoreItem);
                adapter.notifyDataSetChanged();
            }
        } else {
            // show the error tip
            if (rt.response.code == 165) {
                // Response code 165 shows the deleted-comment text; any other failure shows the
                // generic fetch-failed text.
                this.emptyTextView
                        .setText
                                (R.string
                                        .comments_is_deleted);
            } else {
                this.emptyTextView
                        .setText
                                (R.string
                                        .fetch_comments_failed);
            }
            emptyView.setVisibility(View
                    .VISIBLE);
            listView.setVisibility(View
                    .GONE);
        }
    }

    @Override
    public void onActivityResult(int
                                         requestCode,
                                 int
                                         resultCode,
                                 Intent intent) {
        // Request 111 carries a posted reply; every other request goes to the base class.
        if (requestCode ==
                111
                &&
                intent != null) {
            Comment target =
                    (Comment) intent
                            .getSerializableExtra("comment");

            intent
                    .getStringExtra
                            ("replyId");

            if (target != null) {
                target.mine = true;
                // The reply's parent is the current reply target, or the root when none is set.
                // Its root is always the header comment, keeping the thread two levels deep.
                if (replyTarget != null) {
                    target.parentComment =
                            replyTarget;
                } else {
                    target.parentComment =
                            comment;
                }
                target.rootComment =
                        comment;

                adapter.addReply(target);
                adapter.notifyDataSetChanged();
            }
            // Cleared once a result with data arrives, whether or not it held a comment.
            replyTarget = null;

            // analytics tracking
            UserActionLogger
                    .logEvent("sentReply");
        } else {
            super.onActivityResult
                    (requestCode,
                            resultCode,
                            intent);
        }
    }

    /**
     * Only the delete action is handled. Deleting the root (a comment with no parent) closes the
     * screen, and deleting a reply removes its row; either way a deleteComment event logs the doc
     * id and comment id.
     */
    @Override
    public final void onAction(final
                               int actionId,
                               Comment comment)
    {
        if (R.id.deleteBtn == actionId && comment != null) {
            if (comment.parentComment == null) {
                this.finish();
            } else {
                adapter
                        .removeReply(comment);
            }

            adapter.notifyDataSetChanged();
            ContentValues params =
                    new ContentValues();
            params.put("docid",
                    sourceLabel);
            params.put
                    ("commentid",
                            comment
                                    .commentId);
            UserActionLogger
                    .logEventWithValues("deleteComment",
                            docId,
                            params);
        }
    }

    /**
     * Same avatar choice as in CommentActivity but without the sign-in image case: the default
     * image for "HG_" names or an empty URL, otherwise the cached file, with a download request
     * built when the file is missing.
     */
    final void updateProfileImage() {
        CircleBitmapDrawable circleBitmapDrawable;
        UserAccount account = SessionManager
                .getInstance().getAccount();
        // Grouped as (name non-null and starts with "HG_") or URL empty.
        if (account.userName != null
                &&
                account.userName.startsWith
                        ("HG_")
                || TextUtils
                .isEmpty
                        (account.profileUrl)) {
            circleBitmapDrawable = new
                    CircleBitmapDrawable
                    (BitmapFactory
                            .decodeResource(getResources
                                            (),
                                    R.drawable
                                            .profile_default));
            profileImage
                    .setImageDrawable
                            (circleBitmapDrawable);
        } else {
            Bitmap profile = null;
            String profileSavePath =
                    FileStorageUtil
                            .getImageFilePath(account.profileUrl,
                                    0);
            File saveFile = new
                    File
                    (profileSavePath);
            try {
                // A missing file leaves profile null, so the current image stays until the
                // download listener calls this method again.
                if (saveFile.exists()) {
                    profile = BitmapFactory
                            .decodeFile(profileSavePath);
                } else {
                    profileSavePath =
                            FileStorageUtil
                                    .getImageFilePath(account.profileUrl,
                                            0);
                    new ImageDownloadRequest
                            (account
                                     .profileUrl,
                                    new
                                            Response.Listener() {
                                        @Override
                                        public
                                        void
                                        onResponse
                                                (Object result) {
                                            updateProfileImage();
                                        }
                                    }, profileSavePath);
                }

                if (profile == null) {
                    return;
                }
            } catch (Exception nfe) {
                // A decoding failure deletes the cached file, so a later call takes the download
                // branch.
                saveFile.delete();
                return;
            }
            circleBitmapDrawable = new
                    CircleBitmapDrawable
                    (profile);
            profileImage
                    .setImageDrawable
                            (circleBitmapDrawable);
        }
    }

    /**
     * Returns false so the touch still reaches the click listeners after touchY is recorded.
     */
    private View.OnTouchListener
            touchListener = new
            View.OnTouchListener() {
                @Override
                public boolean onTouch
                        (View v, MotionEvent
                                event) {
                    touchY = (int) event
                            .getY();
                    return false;
                }
            };

}
