/*
 * Formats comment-thread text. It caps displayed counts, and it builds a styled reply line: the
 * author's name, plus the replied-to name when the parent is not the thread root, each colored
 * with name_color, then a colon and the comment body. buildReplyPrefix reads the comment's parent
 * link and uses the shared name-coloring helper for each name.
 */
package unnamed;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

public class CommentTextBuilder
{
    private static final String TAG = CommentTextBuilder.class.getSimpleName();

    public static String formatCount(int count) {
        // Counts above 999 show as the fixed text "+999", so 1000 gives "+999"; 999 and below,
        // including negatives, print as they are.
        if(count > 999) return "+999";
        else return String.valueOf(count);
    }

    public static CharSequence buildReplyPrefix(Comment comment, Comment rootComment) {
        CharSequence ret;
        Comment replyToComment = comment.parentComment;
        // A comment whose parent is the NONE marker, compared by identity, yields an empty string.
        if(replyToComment == Comment.NONE) {
            ret = "";
			new StringBuilder("No reply parent").append(comment);
        } else {
            Resources rs = HipuApplication.getInstance().getResources();
            final String me = rs.getString(R.string.comment_me);
            String authorName = comment.mine ? me : comment.nickname;
            SpannableStringBuilder sb = new SpannableStringBuilder();
            appendColoredName(rs, sb, authorName);
            // A reply straight to the root shows only the author, as in "Me: text"; a nested reply
            // adds the connector and the target's name.
            if(replyToComment != rootComment) {
                String replyName = replyToComment.mine ? me : replyToComment.nickname;
                String replyToStr = rs.getString(R.string.comment_reply_to);
                sb.append(" ").append(replyToStr).append(" ");
                appendColoredName(rs, sb, replyName);
            }
            sb.append(rs.getString(R.string.comment_colon)).append(" ").append(comment.content);
            ret = sb;
        }
        return ret;
    }

    private static void appendColoredName(Resources rs, SpannableStringBuilder sb, String name) {
        // The span starts at the builder's current length, so it covers only the newly appended
        // name and not the earlier text.
        int startPos = sb.length();
        sb.append(name);
        sb.setSpan(new ForegroundColorSpan(rs.getColor(R.color.name_color)), startPos, startPos + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
