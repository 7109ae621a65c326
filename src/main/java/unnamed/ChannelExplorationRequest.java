/*
 * Fetches the channel exploration page and parses its JSON into one ExploreData with four lists:
 * recommended channel groups, categories, header entries and ranked groups. handleJson reads the
 * four arrays independently, so an absent array only leaves its own list without entries while the
 * others still fill. Group, category, header and rank entries that are not JSON objects are
 * skipped. A null response sets explorationData to null; otherwise a fresh ExploreData replaces
 * the earlier one.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelExplorationRequest extends BaseApiTask {

    private static final String TAG = ChannelExplorationRequest.class.getSimpleName();

    public ExploreData explorationData = null;
    public String region = null;

    private ChannelExplorationRequest(TaskListener listener, byte unused) {
        super(listener);
        request = new ApiRequest("channel/channel-exploration");
        apiName = "channel-exploration";
    }

    public ChannelExplorationRequest(TaskListener listener) {
        this(listener, (byte) 0);
    }

    @Override
    protected final void handleJson(JSONObject json) {
        if (json == null) {
            explorationData = null;
        } else {
            ExploreData data = new ExploreData();

            JSONArray arrayRecGroups = null;
            JSONArray arrayCategories = null;
            JSONArray headerGroups = null;
            JSONArray arrayRecChannelGroups = null;

            // optJSONArray returns null when the key is missing or holds no array, so each of the
            // four sections below is simply skipped in that case.
            arrayRecGroups = json.optJSONArray("recommend_channels");

            if (arrayRecGroups != null) {  // channel list
                int i = 0;

                while (i < arrayRecGroups.length()) {
                    // Read recommend channel group info from the json object.
                    ExploreChannelGroup recGroup = null;
                    JSONObject objRecGroup = null;
                    // optJSONObject returns null for an element that is not an object, and such an
                    // element adds no group.
                    objRecGroup = arrayRecGroups.optJSONObject(i);

                    if (objRecGroup != null) {
                        recGroup = new ExploreChannelGroup();
                        // optString gives an empty string, not null, when description is absent.
                        recGroup.name = objRecGroup.optString("description");
                        JSONArray arrayRecChannels = null;
                        arrayRecChannels = objRecGroup.optJSONArray("channels");

                        if (arrayRecChannels != null) {  // channel list of this group
                            int j = 0;

                            // The current user's channel config is read once before the loop
                            // instead of once per channel.
                            for (UserChannelConfig userChannelConfig = SessionManager.getInstance().getCurrentUserData(); j < arrayRecChannels.length(); j++) {
                                ExploreChannel channel = null;
                                JSONObject objRecChannel = null;
                                objRecChannel = arrayRecChannels.optJSONObject(j);
                                // parse receives whatever optJSONObject returned, including null
                                // for a non-object element; a null result from parse adds nothing.
                                channel = ExploreChannel.parse(objRecChannel);

                                if (channel != null) {
                                    userChannelConfig.containsChannel(channel.info);

                                    // A channel with zero articles is dropped even though it
                                    // parsed.
                                    if (channel.articles.size() > 0) {
                                        recGroup.channels.add(channel);
                                    }
                                }
                            }

                            // A group survives only with at least one kept channel: a group whose
                            // two channels both have zero articles ends as null and is not added.
                            if (recGroup.channels.size() == 0) {
                                recGroup = null;
                            }
                        } else {
                            // A group object with no channels array is dropped too.
                            recGroup = null;
                        }
                    }

                    if (recGroup != null) {
                        data.recGroups.add(recGroup);
                    }

                    i++;
                }
            }

            // Each object element becomes a category even if id, name or image is missing, in
            // which case that field is an empty string; image is stored as url.
            arrayCategories = json.optJSONArray("channel_categories");

            if (arrayCategories != null) {  // categories list
                int j = 0;

                while (j < arrayCategories.length()) {
                    ExploreCategory cat = null;
                    JSONObject objCat = null;
                    objCat = arrayCategories.optJSONObject(j);

                    if (objCat != null) {
                        cat = new ExploreCategory();
                        cat.id = objCat.optString("id");
                        cat.name = objCat.optString("name");
                        cat.url = objCat.optString("image");
                    }

                    if (cat != null) {
                        data.categories.add(cat);
                    }

                    j++;
                }
            }

            // Header keys are renamed on the way in: prefix to name, action to target and tip to
            // description, while title, image and type keep their names.
            headerGroups = json.optJSONArray("headers");

            if (headerGroups != null) {  // article list
                int j = 0;

                while (j < headerGroups.length()) {
                    ExploreHeaderData headerData = null;
                    JSONObject objHeader = null;
                    objHeader = headerGroups.optJSONObject(j);

                    if (objHeader != null) {
                        headerData = new ExploreHeaderData();
                        headerData.name = objHeader.optString("prefix");
                        headerData.title = objHeader.optString("title");
                        headerData.image = objHeader.optString("image");
                        headerData.type = objHeader.optString("type");
                        headerData.target = objHeader.optString("action");
                        headerData.description = objHeader.optString("tip");
                    }

                    if (headerData != null) {
                        data.headers.add(headerData);
                    }

                    j++;
                }
            }

            // Unlike recommended groups, ranked groups are kept even when their list array is
            // missing or holds no objects, so a named group with zero items can appear.
            arrayRecChannelGroups = json.optJSONArray("ranks");

            if (arrayRecChannelGroups != null) {  // Rec channel list
                int i = 0;

                while (i < arrayRecChannelGroups.length()) {
                    // Read recommend recChannel group info from the json object.
                    ExploreRecChannelGroup recGroup = null;
                    JSONObject objRecGroup = null;
                    objRecGroup = arrayRecChannelGroups.optJSONObject(i);

                    if (objRecGroup != null) {
                        recGroup = new ExploreRecChannelGroup();
                        recGroup.name = objRecGroup.optString("name");
                        JSONArray arrayItems = objRecGroup.optJSONArray("list");

                        if (arrayItems != null) {
                            for (int j = 0; j < arrayItems.length(); j++) {
                                JSONObject objItem = arrayItems.optJSONObject(j);

                                if (objItem != null) {
                                    ExploreRankItem item;

                                    if (objItem == null) {
                                        item = null;
                                    } else {
                                        item = new ExploreRankItem();
                                        // Each item takes title, type and action as strings, empty
                                        // when absent.
                                        item.title = objItem.optString("title");
                                        item.type = objItem.optString("type");
                                        item.action = objItem.optString("action");
                                    }

                                    if (item != null) {
                                        recGroup.items.add(item);
                                    }
                                }
                            }
                        }
                    }

                    if (recGroup != null) {
                        data.recChannelGroups.add(recGroup);
                    }

                    i++;
                }

            }

            // Assigned only here, after every section is read, so the field goes from its old
            // value straight to the complete object.
            explorationData = data;
        }
    }
}
