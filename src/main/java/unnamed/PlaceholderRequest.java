/*
 * Task with no listener, endpoint or response handling; only the base constructor runs.
 */
package unnamed;

import org.json.JSONObject;

public final class PlaceholderRequest extends BaseApiTask {

    @Override
    protected final void handleJson(JSONObject json) {
    }

    protected PlaceholderRequest() {
        super(null);
    }
}
