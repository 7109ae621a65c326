package unnamed;

import org.json.JSONObject;

/**
 * A task whose response handling does nothing.
 */
public final class NoOpTask extends BaseApiTask
{
    @Override
    protected final void handleJson(final JSONObject jsonObject) {
    }

    /**
     * Passes a null listener.
     */
    protected NoOpTask() {
        super((TaskListener)null);
    }
}
