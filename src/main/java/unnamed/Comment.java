/*
 * Builds a tree of comments and replies from JSON and links each reply to the comment it answers
 * and to its top-level comment. fromJson reads one object, reads its replies array recursively,
 * and passes that list to linkReplies. linkReplies sets parent and root links, then drops replies
 * whose chain does not reach the top-level comment. equals and hashCode both use commentId and
 * replyId.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Comment implements Serializable {
    // a stand in for the parent comment when the parent comment is no longer available
    public static final Comment NONE = new Comment();
    // comment_id
    public String commentId = "";
    // comment
    public String content;
    // createAt
    public String createTime;
    // like
    public int likeCount;
    // nickname
    public String nickname;
    // profile
    public String profileIcon;
    // mine
    public boolean mine;
    // verified
    public boolean verified;
    // replies
    public ArrayList<Comment> replies;
    public String replyId;
    public String replyTo;
    // parent tracking
    public Comment parentComment = null;
    public Comment rootComment = null;
    // ui status
    public boolean selected = false;
    public Comment() {
    }
    
    /**
     * Returns null for null input. optString turns missing keys into empty strings, so replyId and
     * replyTo are never null afterwards, which the equals calls in linkReplies depend on.
     */
    public static Comment fromJson(JSONObject item) {
        if (item == null)
            return null;
        Comment c = new Comment();
        c.commentId = item.optString("comment_id");
        c.content = item.optString("comment");
        c.createTime = item.optString("createAt");
        c.likeCount = item.optInt("like", 0);
        c.nickname = item.optString("nickname");
        c.profileIcon = item.optString("profile");
        c.mine = item.optBoolean("mine", false);
        c.verified = item.optBoolean("verified", false);
        c.replyId = item.optString("reply_id");
        c.replyTo = item.optString("reply_to");
        JSONArray replies = item.optJSONArray("replies");
        if (replies != null) {
            c.replies = new ArrayList<Comment>();
            for (int i = 0; i < replies.length(); i++) {
                JSONObject json = replies.optJSONObject(i);
                Comment reply = Comment.fromJson(json);
                c.replies.add(reply);
            }
            // Linking runs before commentId is replaced by reply_id below, so replies are matched
            // against this object's comment_id value.
            if (c.replies.size() > 0) {
                linkReplies(c, c.replies);
            }
        }
        // A reply's own id arrives as reply_id; copying it into commentId lets linkReplies find
        // later replies that name it in reply_to.
        if (!TextUtils.isEmpty(c.replyId))
            c.commentId = c.replyId;

        // For the viewer's own comments, a non-empty avatar is replaced with the account's profile
        // URL, and a non-empty nickname with the account nickname when accountType is not 0.
        if (c.mine) {
            if (!TextUtils.isEmpty(c.profileIcon)) {
                c.profileIcon = UserAccount.loadAccount().profileUrl;
            }
            if (!TextUtils.isEmpty(c.nickname) && UserAccount.loadAccount().accountType != 0) {
                c.nickname = UserAccount.loadAccount().nickname;
            }
        }
        return c;
    }

    /**
     * Works in two passes over replies, which must be in posting order, since a parent is only
     * searched for among earlier entries. Example: root id r, replies A(reply_id a, to r), B(b, to
     * a), C(c, to x). A gets root as parent, B gets A and C gets NONE; the second pass keeps A and
     * B and removes C from the caller's list in place.
     */
    public static void linkReplies(Comment root, List<Comment> replies) {
        for (int i = replies.size() - 1; i >= 0 ; i--) {
            Comment c = replies.get(i);
            c.rootComment = root;
            if (!c.replyTo.equals(root.commentId)) {
                for (int j = i - 1; j >= 0; j--) {
                    Comment p = replies.get(j);
                    if (p.replyId.equals(c.replyTo)) {
                        c.parentComment = p;
                        break;
                    }
                }
                if (c.parentComment == null)
                    c.parentComment = NONE;
            } else {
                c.parentComment = root;
            }
        }

        // A reply is kept only when its target is the root or an already kept reply, so a broken
        // chain, or a target listed later, drops that reply and everything answering it.
        HashSet<String> seen = new HashSet<String>();
        ArrayList<Comment> validReplies = new ArrayList<Comment>();
        seen.add(root.commentId);
        for (Comment c : replies) {
            if (seen.contains(c.replyTo)) {
                validReplies.add(c);
                seen.add(c.commentId);
            }
        }
        replies.clear();
        replies.addAll(validReplies);
    }

    @Override
    public String toString() {
        return "Comment{" + "id='" + commentId + '\'' + ", comment='" + content + '\'' + ", date='" + createTime
                + '\'' + ", likeCount=" + likeCount + ", nickname='" + nickname + '\'' + ", profileIcon='"
                + profileIcon + '\'' + ", mine=" + mine + ", verified=" + verified + ", replies=" + replies
                + ", reply_id='" + replyId + '\'' + ", reply_to='" + replyTo + '\'' + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Comment))
            return false;

        Comment comment = (Comment) o;

        if (commentId != null ? !commentId.equals(comment.commentId) : comment.commentId != null)
            return false;
        if (replyId != null ? !replyId.equals(comment.replyId) : comment.replyId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = commentId != null ? commentId.hashCode() : 0;
        result = 31 * result + (replyId != null ? replyId.hashCode() : 0);
        return result;
    }
}
