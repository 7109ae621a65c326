/*
 * Requests replies from contents/comment-replies and keeps the comment object parsed from the
 * reply in the public comment field; commentId and contentId are public fields a caller can fill.
 */
package unnamed;

import org.json.JSONObject;

public class CommentRepliesTask extends BaseApiTask {
	public static final String TAG = CommentRepliesTask.class.getSimpleName();
	public String commentId;
	public String contentId;
	public Comment comment;
	
	private CommentRepliesTask(TaskListener listener) {
		super(listener);
		request = new ApiRequest("contents/comment-replies");
		apiName = "comment-replies";
	}
	
	public CommentRepliesTask(TaskListener listener, byte b) {
		this(listener);
	}

	@Override
	protected final void handleJson(JSONObject response) {
		if (response != null) {			
			// optJSONObject gives null rather than throwing when the comment key is missing, so
			// Comment.fromJson may receive null here.
			JSONObject jcomment = response.optJSONObject("comment");
			comment = Comment.fromJson(jcomment);
		}
	}
}
