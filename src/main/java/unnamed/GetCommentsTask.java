/*
 * Fetches comments from contents/comments and splits the reply into hotComments, comments and
 * totalCount. Each list is parsed in its own try, so a missing or malformed hot_comments array
 * does not stop the main list from being read.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get Comments
 */
public final class GetCommentsTask extends BaseApiTask {
	public ArrayList<Comment> comments = null;
	ArrayList<Comment> hotComments = null;
	int totalCount = 0;
	public String pageToken = null;

	private GetCommentsTask(TaskListener listener) {
		super(listener);
		request = new ApiRequest("contents/comments");
		apiName = "get-comments";
	}
	
	public GetCommentsTask(TaskListener listener, byte b) {
		this(listener);
	}

	@Override
	protected final void handleJson(JSONObject response) {
		if (response == null) {
			return;
		}
		JSONArray jArray = null;
		try {
			// If hot_comments is absent, getJSONArray throws and hotComments stays null rather
			// than empty; an error midway keeps the entries parsed so far.
			jArray = response.getJSONArray("hot_comments");
			hotComments = new ArrayList<Comment>();
			for (int i = 0; i < jArray.length(); i++) {
				Comment comment = Comment.fromJson(jArray.getJSONObject(i));
				// Null results from fromJson are dropped, so a list can be shorter than its JSON
				// array.
				if (comment != null) {
					hotComments.add(comment);
				}
			}
		} catch (JSONException e) {			
		}
		
		totalCount = JsonUtil.optInt(response, "total", 0);
		
		try {
			// The same rules apply here: a missing comments key leaves comments null.
			jArray = response.getJSONArray("comments");
			comments = new ArrayList<Comment>();
			for (int i = 0; i < jArray.length(); i++) {
				Comment comment = Comment.fromJson(jArray.getJSONObject(i));
				if (comment != null) {
					comments.add(comment);
				}
			}
		} catch (JSONException e) {			
		}
	}
}
