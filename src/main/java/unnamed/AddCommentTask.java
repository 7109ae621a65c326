/*
 * Calls the interact/add-comment endpoint and, when handleJson receives the parsed reply, keeps
 * the returned comment object in the public comment field.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Add comment
 */
public final class AddCommentTask extends BaseApiTask {
	public Comment comment = null;
	public String content = null;
	public String docId = null;
	
	private AddCommentTask(TaskListener listener) {
		super(listener);
		request = new ApiRequest("interact/add-comment");
		apiName = "add-comment";
	}
	
	public AddCommentTask(TaskListener listener, byte b) {
		this(listener);
	}

	@Override
	protected final void handleJson(JSONObject response) {
		try {
			JSONObject jcomment = response.getJSONObject("comment");
			if (jcomment != null) {
				comment = Comment.fromJson(jcomment);
			}			
		} catch (Exception e) {
			// Any exception while reading or parsing the comment object is swallowed here, which
			// leaves comment null, so callers must check it before use.
			return;
		}
		
	}
}
