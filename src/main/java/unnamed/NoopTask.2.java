package unnamed;

import org.json.JSONObject;

/**
 * A task whose response handling does nothing.
 */
public final class NoopTask extends BaseApiTask {

	/**
	 * Passes a null listener. The protected constructor limits creation to this package and
	 * subclasses.
	 */
	protected NoopTask() {
		super(null);
	}

	@Override
	protected final void handleJson(JSONObject root) {
	}
}
