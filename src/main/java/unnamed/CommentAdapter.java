/*
 * Drives a ListView for one article's comment list: items holds typed ViewItem rows (comments,
 * loading spinners, empty and error placeholders, dividers, a vote row), and getView draws each
 * row according to its ItemType. Comments arrive in pages: fetchComments sends a GetCommentsTask
 * with the doc id, a count of 30 and the last seen comment id, and fetchCallback appends the
 * comments it has not seen yet. Drawing a COMMENT_LOADING row, or a LOADING row when the article's
 * state is 10, calls fetchComments again, so reaching the end of the list loads the next page. The
 * fetching flag keeps requests from overlapping, and every notifyDataSetChanged also pushes
 * totalCount to the activity.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.comment.CommentActivity;
import com.jalrelia.yidian.ui.comment.CommentDetailActivity;

import java.util.ArrayList;
import java.util.HashSet;

public class CommentAdapter extends BaseAdapter {


    private static final String TAG = CommentAdapter.class.getSimpleName();
    /**
     * fetchComments stops paging once items holds more than maxCommentCount - 10 = 990 entries.
     */
    private final int maxCommentCount = 1000;
    private CommentActivity activity;
    private ListView listView;
    private LayoutInflater inflater;
    public ArrayList<ViewItem> items = new ArrayList<ViewItem>();
    /**
     * Paging cursor: after each page that returned comments, it is set to the id of the comment
     * that now ends the list, and it is sent as last_comment_id. While it is null or empty the
     * parameter is left out, so the server returns the first page.
     */
    private String lastCommentId;   //for paging query
    public boolean hasMore = true;
    /**
     * True from the moment a request is sent until fetchCallback runs. Loading rows call
     * fetchComments every time they are drawn, and this flag turns those repeat calls into no-ops
     * while a request is pending.
     */
    public boolean fetching = false;

    public NewsItem2 article;
    public String docId;
    /**
     * A shared non-null data object for row types that carry no data of their own.
     */
    public Object placeholderData = new Object();
    /**
     * A single shared instance, because ViewItem does not override equals: items.contains and
     * items.remove(loadingItem) find it by identity.
     */
    public final ViewItem<?> loadingItem = new ViewItem<Object>(ItemType.LOADING, placeholderData);

    /**
     * Appended at the end of the list after a full page. removeLoadingItem finds it by reference,
     * and drawing it fetches the next page.
     */
    private final ViewItem<?> commentLoadingItem = new ViewItem<Object>(ItemType.COMMENT_LOADING, placeholderData);

    /**
     * Records the Y position of the latest touch on a reply line or the More button. It returns
     * false so the touch is not consumed and the click listeners still fire.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchY = (int) event.getY();
            return false;
        }
    };

    /**
     * Holds -1 until the first touch reaches touchListener.
     */
    private int touchY = -1;
    private boolean touched = false;
    /**
     * Shared by the three reply TextViews and the More button. On all of them the plain tag is the
     * row's CommentViewHolder, and on reply lines the key R.id.comment holds the reply shown on
     * that line.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            CommentViewHolder holder = (CommentViewHolder) v.getTag();
            // The More button opens the detail screen for the row's top-level comment, together
            // with the article.
            if (id == R.id.btnMore) {
                CommentDetailActivity.open(activity, holder.comment, article);
            } else if (id == R.id.comment) {
                int totalHeight = v.getHeight();
            } else {
                // A reply line reads its own reply from the keyed tag that getView sets. A reply
                // written by another user opens the comment editor, prefilled with a reply prefix
                // that uses that reply author's nickname.
                Comment comment = (Comment) v.getTag(R.id.comment);
                if (comment.mine) {
                    int totalHeight = v.getHeight();
                }
                else
                {
                    UserActionLogger.logEventWithSource("replyComment", "dialog");
                    activity.onWriteComment(v, comment, activity.getString(R.string.comment_re, comment.nickname));
                }
            }
        }

    };

    /**
     * Attached to the main comment text. It replies to the top-level comment held in the view's
     * holder, not to one of the replies.
     */
    View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserActionLogger.logEventWithSource("replyComment", "commentBtn");
            CommentViewHolder holder = (CommentViewHolder) v.getTag();
            Comment comment = holder.comment;
            activity.onWriteComment(v, comment, activity.getString(R.string.comment_re, comment.nickname));
        }
    };

    /**
     * The count shown by the activity. addComment raises it, and a successful delete lowers it,
     * never going below 0.
     */
    public int totalCount = 0;
    /**
     * Checked together with commentCount to decide whether the list is still empty, both for
     * showing the LOADING row and for adding the EMPTY_COMMENT placeholder.
     */
    private int hotCount = 0;
    private int commentCount = 0;
    /**
     * Ids of the comments already appended, so that a comment repeated across pages is added only
     * once.
     */
    private HashSet<String> seenIds = new HashSet<String>();
    /**
     * The position of the first fetched comment, recorded once when a comment is appended while
     * commentCount is 0. For example, if items holds [THUMB_ACTION, DIVIDER] at that moment, it
     * becomes 2.
     */
    private int firstCommentIndex = -1;
    public boolean showLoading = true;
    public boolean hasComments = true;
    public Object sourceInfo;
    private boolean initialized = true;

    private static final int COMMENT_FETCH_SIZE = 30; //fetch 30 comments every time


    public CommentAdapter(CommentActivity activity, ListView listView) {
        super();
        this.activity = activity;
        this.listView = listView;
        this.inflater = LayoutInflater.from(activity);
        initialized = true;
    }


    /**
     * Every row is disabled, so the list itself handles no item clicks or selection. All
     * interaction goes through the listeners set on child views in getView.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    private ViewItem<?> getEntry(int position) {
        return items.get(position);
    }


    /**
     * Each refresh first sends totalCount to the activity, so its displayed count stays in step
     * with the list.
     */
    @Override
    public void notifyDataSetChanged() {
        activity.setCommentCount(this.totalCount);
        super.notifyDataSetChanged();
    }


    /**
     * Removes every EMPTY_COMMENT placeholder and then inserts the new comment at position 0.
     * Decrementing i after a removal re-checks the same index, so two placeholders next to each
     * other are both removed. The list is not refreshed here, and the comment's id is not added to
     * seenIds.
     */
    public final void addComment(Comment comment) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).type == ItemType.EMPTY_COMMENT) {
                items.remove(i);
                i--;
            }
        }

        commentCount++;
        totalCount++;
        int index = 0;
        items.add(index, new ViewItem<Comment>(ItemType.COMMENT, comment));
    }

    private boolean loadingFlag = false;

    private TaskListener fetchCallback = new TaskListener() {

        @Override
        public final void onCancel() {

        }

        @Override
        public final void onTaskDone(Task event) {
            // The task is unregistered from the activity first, whatever its type or outcome.
            activity.removeListener(event);

            if (event instanceof GetCommentsTask) {
                fetching = false;
                GetCommentsTask task = (GetCommentsTask) event;
                // A trailing LOADING row is dropped whether the fetch succeeded or failed.
                int lastIndex = items.size() - 1;
                if (lastIndex >= 0) {
                    ViewItem<?> entry = items.get(lastIndex);
                    if (entry.type == ItemType.LOADING) {
                        items.remove(lastIndex);
                    }
                }
                // Success needs both a successful task result and a true success flag in the
                // server response.
                if (task.getResult().isSuccess() && task.response.success) {
                    // Removing the trailing COMMENT_LOADING row lets the new comments follow the
                    // last comment directly, and lets the row be added again at the new end.
                    removeLoadingItem();

                    int count = 0;
                    ArrayList<Comment> tmpComments = task.comments;
                    if (tmpComments != null && tmpComments.size() > 0) {
                        // count is the number of entries the server returned, including nulls and
                        // duplicates. That number, not how many were appended, decides whether
                        // another page is offered.
                        count += tmpComments.size();
                        Comment tmpComment;
                        int index = 0;
                        for (int i = 0; i < tmpComments.size(); ++i) {
                            tmpComment = tmpComments.get(i);
                            if (tmpComment != null && !seenIds.contains(tmpComment.commentId)) {
                                if (commentCount == 0) {
                                    int offset = 0;
                                    index = offset + items.size();
                                    if (firstCommentIndex == -1) {
                                        firstCommentIndex = index;
                                    }
                                }
                                ViewItem<Comment> viewItem = new ViewItem<Comment>(ItemType.COMMENT, tmpComment);
                                items.add(viewItem);
                                seenIds.add(tmpComment.commentId);
                                commentCount++;
                            }
                        }
                        // The cursor is the id of whatever comment now ends the list. When every
                        // returned comment was a duplicate, that is the comment that ended the
                        // list before this page.
                        lastCommentId = ((Comment) items.get(items.size() - 1).data).commentId;
                        new StringBuilder("mLastCommentId=").append(lastCommentId);
                    }

                    if (count > 0) {
                        if (showLoading) {
                            showLoading = false;
                        }
                        // 24 or more returned entries, out of the 30 requested, counts as a full
                        // page, so a COMMENT_LOADING row is appended and drawing it fetches the
                        // next page. With 23 or fewer, no such row is added.
                        if (count >= 24) {
                            items.add(commentLoadingItem);
                        }
                    }
                    
                    // When there are still no comments after a successful fetch, an EMPTY_COMMENT
                    // placeholder row is shown.
                    if (hotCount == 0 && commentCount == 0) {
                        items.add(new ViewItem<Object>(ItemType.EMPTY_COMMENT, placeholderData));
                    }

                } else {
                    // On failure, exactly one error row is kept: it replaces loadingItem only when
                    // no LOADING_COMMENT_ERROR row is present yet.
                    boolean hasLoadingError = false;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).type == ItemType.LOADING_COMMENT_ERROR)
                            hasLoadingError = true;
                    }
                    if (!hasLoadingError){
                        items.remove(loadingItem);
                        items.add(getCommentErrorItem());
                    }

                    // The toast appears only when the network is reachable. Offline, the error row
                    // is the only feedback.
                    if (NetworkUtil.isNetworkAvailable())
                    {
                        ToastUtil.showToast(R.string.communication_error,false);
                    }

                }
                notifyDataSetChanged();

            } else if (event instanceof DeleteCommentTask) {
                DeleteCommentTask delTask = (DeleteCommentTask) event;
                if (delTask.getResult().isSuccess() && delTask.response.success) {
                    // After a successful delete, both counters drop by one and are clamped at 0.
                    // The comment's row is not removed from items here.
                    commentCount--;
                    if (commentCount < 0) {
                        commentCount = 0;
                    }
                    totalCount--;
                    if (totalCount < 0) {
                        totalCount = 0;
                    }
                    ToastUtil.showToast(R.string.operation_succ, true);
                } else {
                    ToastUtil.showToast(R.string.delete_comment_failed, false);
                }
            }
        }
    };

    /**
     * Created lazily, then reused. Because it is a single instance, the retry handler's
     * items.remove finds it by identity.
     */
    private ViewItem<?> getCommentErrorItem() {
        if (commentErrorItem == null)
            commentErrorItem = new ViewItem<Object>(ItemType.LOADING_COMMENT_ERROR, placeholderData);
        return commentErrorItem;
    }

    private ViewItem<?> commentErrorItem;

    public final void fetchComments() {
        boolean fetch = true;

        // Past 990 entries, paging stops and the trailing COMMENT_LOADING row is removed, so it no
        // longer triggers fetches when drawn.
        if (items.size() > (maxCommentCount - 10)) {
            fetch = false;
            removeLoadingItem();
            notifyDataSetChanged();
        }
        // A fetch also needs hasMore to be true and no request already pending.
        fetch &= hasMore && !fetching;

        if (fetch) {
            // The LOADING row is shown only while the list has no comments and the row is not
            // already present.
            if (hotCount == 0 && commentCount == 0 && !items.contains(loadingItem)) {
                items.add(loadingItem);
                notifyDataSetChanged();
            }
            GetCommentsTask task = new GetCommentsTask(fetchCallback, (byte) 0);

            String docId = article.docId;
            String lastCommentId = this.lastCommentId;
            task.request.putParam("docid", docId);

            task.request.putParam("count", COMMENT_FETCH_SIZE);

            task.pageToken = docId;
            if (!TextUtils.isEmpty(lastCommentId)) {
                task.request.putParam("last_comment_id", lastCommentId);
            }
            // The task is registered with the activity before it is started, and fetching is set
            // right after it starts.
            activity.addListener(task);
            task.waitForSession();
            fetching = true;
        } else {
            Logger.warning(TAG, "x fetchComments called. Reach max comment count:" + COMMENT_FETCH_SIZE);
        }
    }

    /**
     * Removes the last entry only if it is exactly commentLoadingItem. Any other last row,
     * including a LOADING row, is left in place.
     */
    private void removeLoadingItem() {
        final int index = items.size() - 1;
        if (index >= 0) {
            ViewItem<?> viewItem = items.get(index);
            if (viewItem == commentLoadingItem) {
                items.remove(index);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * There is one view type per ItemType, and getItemViewType uses the ordinal, so a recycled
     * convertView always comes from a row of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getEntry(position).type.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewItem<?> viewItem = getEntry(position);
        ItemType type = viewItem.type;
        switch (type) {
            case COMMENT:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.comment_view_item, parent, false);
                }

                // The holder is built once per inflated row and stored as its tag. Recycled rows
                // reuse it and skip the findViewById calls.
                Object tag = convertView.getTag();
                CommentViewHolder holder = (CommentViewHolder) tag;

                if (holder == null) {
                    holder = new CommentViewHolder();
                    holder.iconView = (YdNetworkImageView) convertView.findViewById(R.id.imgIcon);
                    holder.iconView.setCircle(true);
                    holder.timeView = (TextView) convertView.findViewById(R.id.time);
                    holder.nameView = (TextView) convertView.findViewById(R.id.name);
                    holder.contentView = (TextView) convertView.findViewById(R.id.comment);
                    // The content view's tag is the holder, so replyClickListener can reach the
                    // comment currently bound to the row.
                    holder.contentView.setOnClickListener(replyClickListener);
                    holder.contentView.setTag(holder);
                    convertView.setTag(holder);
                }

                Comment tmp = (Comment) viewItem.data;
                if (tmp != null) {
                    if (tmp.nickname != null) {
                        // The nickname is shortened by TextLengthUtil. A null nickname is shown as
                        // a single space.
                        String name = TextLengthUtil.truncateText(tmp.nickname);
                        holder.nameView.setText(name);
                    } else {
                        holder.nameView.setText(" ");
                    }
                    // The relative time is computed against the session's sync time.
                    holder.timeView.setText(TimeFormatUtil.formatRelativeTime(tmp.createTime,
                                                                         parent.getContext(),
                                                                         SessionManager.getInstance().syncTime));
                    holder.contentView.setText(tmp.content);
                    // An empty icon URL shows the default profile image. A URL ending in
                    // user_default.png shows the sign-in image. Any other URL is loaded over the
                    // network.
                    if (TextUtils.isEmpty(tmp.profileIcon)) {
                        holder.iconView.setDefaultImageResId(R.drawable.profile_default);
                    } else if(tmp.profileIcon.endsWith("user_default.png")){
                        holder.iconView.setDefaultImageResId(R.drawable.im_profile_signin);
                    }else {
                        holder.iconView.setImageUrl(tmp.profileIcon,4,true);
                    }

                    // The holder is rebound on every call, so click handlers always act on the
                    // comment shown now, not on the one first bound to the recycled row.
                    holder.comment = tmp;
                    if (tmp.replies != null && tmp.replies.size() > 0) {
                        // The reply area is inflated from its ViewStub the first time this row
                        // shows a comment with replies. Its three reply TextViews and the More
                        // button get their listeners and tags only once.
                        if (holder.replyContainer == null) {
                            ViewStub viewStub = (ViewStub) convertView.findViewById(R.id.stub);
                            holder.replyContainer = viewStub.inflate();
                            holder.replyViews = new TextView[3];
                            holder.replyViews[0] = (TextView) holder.replyContainer.findViewById(R.id.tvReply1);
                            holder.replyViews[1] = (TextView) holder.replyContainer.findViewById(R.id.tvReply2);
                            holder.replyViews[2] = (TextView) holder.replyContainer.findViewById(R.id.tvReply3);
                            for (TextView tv : holder.replyViews) {
                                tv.setOnTouchListener(touchListener);
                                tv.setOnClickListener(clickListener);
                                tv.setTag(holder);
                            }
                            holder.moreButton = holder.replyContainer.findViewById(R.id.btnMore);
                            holder.moreButton.setOnClickListener(clickListener);
                            holder.moreButton.setOnTouchListener(touchListener);
                            holder.moreButton.setTag(holder);
                        }
                        holder.replyContainer.setVisibility(View.VISIBLE);

                        int i;
                        // At most the first three replies are shown, and each line's keyed tag
                        // holds its reply for clickListener.
                        for (i = 0; i < tmp.replies.size() && i < 3; i++) {
                            TextView tv = holder.replyViews[i];
                            tv.setVisibility(View.VISIBLE);
                            Comment comment = tmp.replies.get(i);
                            tv.setText(CommentTextBuilder.buildReplyPrefix(comment, tmp));
                            tv.setTag(R.id.comment, comment);
                        }

                        // Unused reply lines are hidden. For example, with 2 replies, i ends at 2
                        // and only replyViews[2] is hidden.
                        for (int j = i; j < 3; j++) {
                            TextView tv = holder.replyViews[j];
                            tv.setVisibility(View.GONE);
                        }

                        // A comment with more than three replies is marked selected.
                        if (tmp.replies.size() > 3) {
                            tmp.selected = true;

                        } else {
                            for (int j = i; j <= 2; j++) {
                                TextView tv = holder.replyViews[j];
                                tv.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A recycled row that showed replies for an earlier comment hides its
                        // reply area when the new comment has none.
                        if (holder.replyContainer != null) {
                            holder.replyContainer.setVisibility(View.GONE);
                        }
                    }
                }

                return convertView;

            case EMPTY_COMMENT:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.particle_comment_view_empty_item, parent, false);
                }

                // The empty-state image is set once, from the theme attribute noCommentIcon, when
                // the holder is created.
                EmptyHolder emptyHolder = (EmptyHolder) convertView.getTag();
                if (emptyHolder == null) {
                    emptyHolder = new EmptyHolder();
                    emptyHolder.imageView = (ImageView) convertView.findViewById(R.id.imgView);
                    emptyHolder.imageView.setImageResource(HipuApplication.getResourceIdFromAttr(activity, R.attr.noCommentIcon));
                    convertView.setTag(emptyHolder);
                }

                break;

            case LOADING:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.comment_view_loading, parent, false);
                }

                // A LOADING row starts a fetch only when the article's state is 10. Repeated draws
                // are harmless because of the fetching flag.
                if (article != null && article.state == 10) {
                    fetchComments();
                }

                break;
            case COMMENT_LOADING:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.comment_view_comment_loading, parent, false);
                }
                // Every draw of this row calls fetchComments, which is how the next page loads as
                // the user scrolls to the bottom.
                fetchComments();
                break;

            case DIVIDER:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.comment_view_divider, parent, false);
                }

                DividerHolder divHolder = (DividerHolder) convertView.getTag();
                if (divHolder == null) {
                    divHolder = new DividerHolder();
                    divHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    divHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                    divHolder.dividerView = convertView.findViewById(R.id.divide_line);
                    convertView.setTag(divHolder);
                }

                // The divider's title, icon resource and line color all come from the row's
                // DividerItem.
                DividerItem item = (DividerItem) viewItem.data;
                divHolder.titleView.setText(item.title);
                divHolder.iconView.setImageResource(item.iconRes);

                divHolder.dividerView.setBackgroundColor(activity.getResources().getColor(item.colorRes));

                break;

            case LOADING_COMMENT_ERROR:
                // The retry listener is attached only when the row is inflated. Clicking removes
                // the error row, refreshes the list and fetches again.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.comment_view_error, parent, false);
                    View view = convertView.findViewById(R.id.emptyTip);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            items.remove(getCommentErrorItem());
                            notifyDataSetChanged();
                            fetchComments();
                        }
                    });
                }
                break;

            case THUMB_ACTION:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.comment_view_top_item, parent, false);
                }

                ThumbActionHolder topHolder = (ThumbActionHolder) convertView.getTag();
                if (topHolder == null) {
                    topHolder = new ThumbActionHolder();
                    topHolder.topDivider = convertView.findViewById(R.id.topDivider);
                    topHolder.upVoteView = (TextView) convertView.findViewById(R.id.upVote);
                    topHolder.downVoteView = (TextView) convertView.findViewById(R.id.downVote);

                    convertView.setTag(topHolder);
                }
                NewsItem2 doc = (NewsItem2) viewItem.data;
                // The top divider is hidden for an ordinary document: not pinned and not a yes/no
                // question.
                boolean normalNews = doc.pinned == 0 && doc.type != NewsItem2.ArticleType.YES_NO_QUESTION;

                if (normalNews) {
                    topHolder.topDivider.setVisibility(View.GONE);
                } else {
                    topHolder.topDivider.setVisibility(View.VISIBLE);
                }

                // The vote state is read from NewsDatabase for article.docId. The up icon is
                // highlighted only when the state is UP.
                refreshVoteState();

                if (voteState == NewsDatabase.ThumbStatus.UP){
                    topHolder.upVoteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_top_icon_h,0,0,0);
                }
                else {
                    topHolder.upVoteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_top_icon,0,0,0);
                }
                // Counts are shown only when they are positive. A count of 0 leaves the text
                // empty.
                if (article.upCount > 0) {
                    topHolder.upVoteView.setText(String.valueOf(article.upCount));
                } else {
                    topHolder.upVoteView.setText("");
                }

                // The state is read again before the down icon is chosen. Only DOWN highlights it.
                refreshVoteState();
                if (voteState == NewsDatabase.ThumbStatus.DOWN) {
                    topHolder.downVoteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_down_icon_h,0,0,0);
                }
                else {
                    topHolder.downVoteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_down_icon,0,0,0);
                }
                if (article.downCount > 0) {
                    topHolder.downVoteView.setText(String.valueOf(article.downCount));
                } else {
                    topHolder.downVoteView.setText("");
                }

                break;
            // Any type without a case here, such as RELATED_NEWS, returns convertView exactly as
            // it was passed in.
            default:
                new StringBuilder("Cannot render Type:").append(type);
        }

        return convertView;
    }

    /**
     * The last thumb state read by refreshVoteState.
     */
    private int voteState = 0;

    private int refreshVoteState() {
        this.voteState = NewsDatabase.getThumbState(article.docId);

        return voteState;
    }

    /**
     * Each constant's ordinal is its view type, and getViewTypeCount returns values().length, so
     * every constant reserves a type, including those getView does not draw.
     */
    public static enum ItemType {
        THUMB_ACTION,
        RELATED_NEWS,
        DOC_AD_DISPLAY,
        RELATED_CHANNEL_NEWS,
        COMMENT, DIVIDER, EMPTY_COMMENT, LOADING, COMMENT_LOADING, LOADING_COMMENT_ERROR
    }


    /**
     * An immutable pairing of a row type and its data. Without an equals override, list lookups
     * compare entries by identity.
     */
    public static final class ViewItem<E> {
        public final ItemType type;
        public final E         data;

        public ViewItem(ItemType type, E data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public final String toString() {
            return "CommentViewItem{" +
                    "type=" + type +
                    ", data=" + data +
                    '}';
        }
    }


    public static final class ThumbActionHolder {
        public View topDivider;
        public TextView upVoteView;
        public TextView downVoteView;
    }


    public static final class DividerHolder {
        public TextView titleView;
        public ImageView iconView;
        public View dividerView;
    }


    /**
     * colorRes is resolved with getResources().getColor for the divider line, and iconRes is set
     * as the icon's image resource.
     */
    public static final class DividerItem {
        public String title;
        public int iconRes;
        public int colorRes;
    }

    public static final class EmptyHolder {
        public ImageView imageView;
    }
}
