/*
 * Loads account data from user/get-info and spreads the reply across several places. The profile
 * URL goes into the session account, and user channels and bucket names go into public lists.
 * Update details go into the shared UpgradeManager, a page entry goes into facebookPage, and the
 * ads array goes to the ad cache. When the application holds a deep-link post code, the
 * constructor sends it as the zip parameter.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get user channels, locations, etc
 */
public class GetUserInfoTask extends BaseApiTask {
	
	private static final String TAG = GetUserInfoTask.class.getSimpleName();
	public LinkedList<Channel> channels = null;
	public LinkedList<String> buckets = null;

	public ShareInfo facebookPage = null;
	public boolean curlocEnabled = true;
	
	private GetUserInfoTask(TaskListener listener) {
		super(listener);
		request = new ApiRequest("user/get-info");
		if(HipuApplication.getInstance().deeplinkPostCode != null){
			request.putParam("zip", HipuApplication.getInstance().deeplinkPostCode);
		}
		apiName = "get-info";
	}
	
	public GetUserInfoTask(TaskListener listener, byte b) {
		this(listener);
	}

	@Override
	protected final void handleJson(JSONObject response) {
		if (response == null) {
			return;
		}
		// The profile URL is saved before any other parsing, so it is stored even if the channel
		// list later fails to parse.
		String profileUrl= JsonUtil.optString(response,"profile_url");
		
		UserAccount account = SessionManager.getInstance().getAccount();
		account.profileUrl = profileUrl;
		account.saveAccount();
		try {
			// getJSONArray throws when user_channels is missing. That jumps to the catch and skips
			// buckets, update, page and ads handling, though curloc is still read afterwards.
			JSONArray result = response.getJSONArray("user_channels");
			int size = result != null ? result.length() : 0;
			this.channels = new LinkedList<Channel>();

			for (int i = 0; i < size; i++) {
				final Channel channel = Channel.parse((JSONObject) result.get(i));				
				this.channels.add(channel);				
			}

			// buckets is optional: a missing array gives an empty list, not null.
			JSONArray buckets = response.optJSONArray("buckets");
			int count = buckets != null ? buckets.length() : 0;
			this.buckets = new LinkedList<String>();
			for (int i = 0; i < count; i++) {
				this.buckets.add(buckets.getString(i));
			}

			// The LOCAL feature flag is set on every reply that gets this far.
			FeatureFlags.setFlag(FeatureFlags.FeatureFlag.LOCAL);
			boolean updated = false;
			JSONObject clientUpdate = response.optJSONObject("client_update");
			UpgradeManager updateManager = UpgradeManager.getInstance();
			String distChannel = LogEvent.getDistributionChannel();
			// Update checks run only for a known distribution channel other than the two excluded
			// names.
			if (distChannel != null && !distChannel.equals("regionalapp_gp") && !distChannel.equals("sampleapp")) { 
				if (clientUpdate != null) {
					// These UpgradeManager fields are overwritten whenever client_update is
					// present, even if no broadcast follows.
					updateManager.latestVersion = JsonUtil.optString(clientUpdate, "version");
					updateManager.releaseNote = JsonUtil.optString(clientUpdate, "description");
					updateManager.downloadUrl = JsonUtil.optString(clientUpdate, "url");
					// An update needs both version and description. updated comes from
					// isAppVersionBelow only when no prompted version is stored or
					// isVersionBelow(stored, latest) holds.
					if (!TextUtils.isEmpty(updateManager.latestVersion) && 
							!TextUtils.isEmpty(updateManager.releaseNote)) {
						String spVer = PreferenceUtils.getString("client_update_prompted_ver");
						if ( spVer == null || UpgradeManager.isVersionBelow(spVer, updateManager.latestVersion)) {
							updated = UpgradeManager.isAppVersionBelow(updateManager.latestVersion);
						}
					}
				}

				if (updated) {
					// send a broadcast
					Intent intent = new Intent("com.jalrelia.yidian.client_update");
					HipuApplication.getInstance().getApplicationContext().sendBroadcast(intent);
				}
			}

			// facebookPage is reset on every reply, so a reply without a page carrying a non-empty
			// page_id clears any earlier value.
			facebookPage = null;
			JSONObject page = response.optJSONObject("facebook_page");
			if (page != null) {
				String pageId = page.optString("page_id");
				if (pageId != null && pageId.length() > 0) {
					// Page data lands in ShareInfo fields under other names: page_id in imageUrl,
					// zipcode in title, name in url, city in description, position in sort, title
					// in date, and the cover source in author. Readers must use the same mapping.
					facebookPage = new ShareInfo();
					facebookPage.imageUrl = pageId;
					facebookPage.title = page.optString("zipcode");
					facebookPage.url = page.optString("name");
					facebookPage.description = page.optString("city");
					facebookPage.sort = page.optInt("position");
					facebookPage.date = page.optString("title");
					
					JSONObject cover = page.optJSONObject("cover");
					if (cover != null) {
						facebookPage.author = cover.optString("source");
					}			
				}
			}
			
			// optJSONArray gives null when ads is missing, and that null is passed on to
			// loadConfig as is.
			JSONArray ads = response.optJSONArray("ads");
			FacebookAdCache.getInstance().loadConfig(ads);		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// curloc is read outside the try, so it updates even after a parsing failure; it defaults
		// to true when absent.
		curlocEnabled = response.optBoolean("curloc", true);
		
	}

}
