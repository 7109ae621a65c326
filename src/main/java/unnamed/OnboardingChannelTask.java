/*
 * Requests the onboarding channel pages from user/onboarding-channel, passing the deferred link
 * when the application has one, and parses the response's pages array into ChannelGroup2 objects.
 */
package unnamed;

import com.jalrelia.yidian.HipuApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OnboardingChannelTask extends BaseApiTask
{
    public List<ChannelGroup2> pages;

    public OnboardingChannelTask(final TaskListener taskListener) {
        super(taskListener);
        this.pages = null;
        this.request = new ApiRequest("user/onboarding-channel");
        this.apiName = "onboarding-channel";
        if (HipuApplication.getInstance().encodedSource != null) {
            this.request.putParam("deferredLink", HipuApplication.getInstance().encodedSource);
        }
    }

    @Override
    protected final void handleJson(final JSONObject jsonObject) {
        // A null response throws NullPointerException here. A missing or empty pages array leaves
        // pages null, and entries that ChannelGroup2.parse rejects are skipped.
        final JSONArray optJSONArray = jsonObject.optJSONArray("pages");
        if (optJSONArray != null && optJSONArray.length() > 0) {
            this.pages = new ArrayList<ChannelGroup2>();
            for (int i = 0; i < optJSONArray.length(); ++i) {
                final ChannelGroup2 parse = ChannelGroup2.parse(optJSONArray.optJSONObject(i));
                if (parse != null) {
                    this.pages.add(parse);
                }
            }
        }
    }
}
