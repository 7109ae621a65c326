/*
 * Sets up a request to interact/del-comment; handleJson ignores the reply, so the task keeps no
 * parsed result of its own.
 */
package unnamed;

import org.json.JSONObject;

public final class DeleteCommentTask extends BaseApiTask {
	public String commentId = null;
	
	private DeleteCommentTask(TaskListener listener) {
		super(listener);
		request = new ApiRequest("interact/del-comment");
		apiName = "del-comment";
	}
	
	public DeleteCommentTask(TaskListener listener, byte b) {
		this(listener);
	}

	@Override
	protected final void handleJson(JSONObject response) {
	}
}
