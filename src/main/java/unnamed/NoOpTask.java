package unnamed;

import org.json.JSONObject;

public final class NoOpTask extends ApiTask
{
    @Override
    protected final void handleJson(final JSONObject jsonObject) {
    }

    protected NoOpTask() {
        super((TaskListener)null);
    }
}
