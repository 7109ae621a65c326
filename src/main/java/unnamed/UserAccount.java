/*
 * Holds the guest or signed-in account and persists it as one JSON string under "account" in the
 * "hipu_account" shared preferences. loadAccount reads that string and runs parseAccount, which
 * also handles keys that saveAccount never writes, such as "usertype", "freshuser" and "cookie";
 * saveAccount writes the fields back in the stored format. reset saves immediately so the
 * preferences follow the in-memory object, and clearSharedPrefs and clearAppData wipe stored
 * state. Third-party credentials live in tokens, merged to one entry per tokenFrom while parsing.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAccount {
    private static final String TAG = UserAccount.class.getSimpleName();
    public int accountType = 0;//0-guest, 1-login, 2-3rdPartyLogin;
    /**
     * Format version written by saveAccount; loadAccount reads it back, defaulting to 0 when
     * absent, and uses it to decide how finishedRoleSelect and thirdPartyType are restored.
     */
    public int version = 2;
    public int userId = -1;
    public String userName = null;
    public String nickname = null;
    public String credits = null;
    public int fontSize = 1;
    public String profileUrl = null;
    public String token = null;
    public String thirdPartyUid = null;
    public String thirdPartyExpire = null;
    public String thirdPartyExtra = null;
    public int thirdPartyType = -1;//0-Weibo, 6-Xiaomi, 8-WeChat
    public boolean finishedRoleSelect = false;
    /**
     * parseAccount merges entries that share a tokenFrom, and saveAccount writes the "tokens" key
     * only when this list is non-empty.
     */
    public List<AccountToken> tokens = new LinkedList<>();
    private boolean wemedia = false;

    /**
     * One third-party credential; tokenFrom identifies its source and defaults to -1 when a stored
     * entry lacks "token_from".
     */
    public static final class AccountToken implements Serializable {
        public String sid;
        public String accessToken;
        public String expiresIn;
        public String userName;
        public int tokenFrom = -1;
    }

    public UserAccount() {
        userId = -1;
        fontSize = 1;
    }

    /**
     * Returns every profile field to its guest default and saves at once so stored state matches;
     * tokens and version keep their current values.
     */
    public final void reset() {
        userId = -1;
        userName = null;
        nickname = null;
        credits = null;
        fontSize = 1;
        accountType = 0;
        profileUrl = null;
        token = null;
        thirdPartyUid = null;
        thirdPartyExpire = null;
        thirdPartyExtra = null;
        thirdPartyType = -1;
        finishedRoleSelect = false;
        wemedia = false;
        saveAccount();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        UserAccount userInfo = new UserAccount();
        userInfo.userId = userId;
        userInfo.userName = userName;
        userInfo.nickname = nickname;
        userInfo.credits = credits;
        userInfo.thirdPartyExpire = thirdPartyExpire;
        userInfo.token = token;
        userInfo.thirdPartyUid = thirdPartyUid;
        userInfo.tokens.addAll(tokens);
        userInfo.fontSize = fontSize;
        userInfo.accountType = accountType;
        userInfo.profileUrl = profileUrl;
        userInfo.thirdPartyType = thirdPartyType;
        userInfo.thirdPartyExtra = thirdPartyExtra;
        userInfo.finishedRoleSelect = finishedRoleSelect;
        userInfo.wemedia = wemedia;
        return userInfo;
    }

  /**
   * Always returns an account: an empty one when nothing is stored, and a fresh one that is saved
   * over the stored string when parsing throws.
   */
  public static UserAccount loadAccount() {
        UserAccount user = null;
        SharedPreferences preference = HipuApplication.getInstance().getApplicationContext().getSharedPreferences("hipu_account", 0);
        String account = preference.getString("account", null);
        JSONObject json;

        if (account != null && account.length() > 0) {
            try {
                json = new JSONObject(account);

                user = parseAccount(json);
                // A stored string without "version" counts as version 0.
                user.version = JsonUtil.optInt(json, "version", 0);
                // Only version 2 and later read "finishSelectedRole"; older data is treated as
                // having finished role selection, which overrides the value parseAccount derived
                // from "freshuser".
                if (user.version > 1) {
                    user.finishedRoleSelect = JsonUtil.optBoolean(json, "finishSelectedRole", false);
                } else {
                    user.finishedRoleSelect = true;
                }
                // version 0 third-party accounts are treated as Weibo
                if (user.version == 0) {
                    if (user.accountType == 2) {
                        user.thirdPartyType = 0;
                    }
                }
            } catch (Exception e) {
                // Overwriting the unreadable string means the next load starts from the guest
                // default instead of failing again.
                user = new UserAccount();
                user.saveAccount();
            }
        } else {
            user = new UserAccount();
        }
    

        return user;
    }

    /**
     * Any exception stops parsing, and the account is returned with only the fields set up to that
     * point.
     */
    public static UserAccount parseAccount(JSONObject json) {
        UserAccount user = new UserAccount();
        try {
            user.userId = JsonUtil.optInt(json, "userid", -1);
            user.userName = JsonUtil.optString(json, "username");
            user.nickname = JsonUtil.optString(json, "nickname");
            user.credits = JsonUtil.optString(json, "credits");
            user.fontSize = JsonUtil.optInt(json, "fontSize", 1);
            user.profileUrl = JsonUtil.optString(json, "profile_url");
            user.token = JsonUtil.optString(json, "token");
            user.thirdPartyUid = JsonUtil.optString(json, "3rdUid");
            String type = JsonUtil.optString(json, "usertype");
            user.accountType = JsonUtil.optInt(json, "accountType", 0);
            user.thirdPartyType = JsonUtil.optInt(json, "3rdPartyType", -1);
            user.thirdPartyExpire = JsonUtil.optString(json, "3rdExpire");
            user.thirdPartyExtra = JsonUtil.optString(json, "3rdPartyExtra");
            // freshuser true means role selection is still pending.
            user.finishedRoleSelect = !JsonUtil.optBoolean(json, "freshuser", false);
            // A non-empty usertype overrides accountType: "guest" gives 0, and "login" or
            // "wemedia" gives 2 with the matching thirdPartyType for WEIBO_, XIAOMI_ or WECHAT_
            // usernames, or 1 otherwise; WECHAT_x gives 2 and 8. Other usertypes keep the JSON
            // accountType.
            if (!TextUtils.isEmpty(type)) {
                if (type.equalsIgnoreCase("guest")) {
                    user.accountType = 0;
                } else if (type.equalsIgnoreCase("login") || type.equalsIgnoreCase("wemedia")) {
                    if (user.userName.startsWith("WEIBO_")) {
                        user.accountType = 2;
                        user.thirdPartyType = 0;
                    } else if (user.userName.startsWith("XIAOMI_")) {
                        user.accountType = 2;
                        user.thirdPartyType = 6;
                    } else if (user.userName.startsWith("WECHAT_")) {
                        user.accountType = 2;
                        user.thirdPartyType = 8;
                    } else {
                        user.accountType = 1;
                    }
                }
                if (type.equalsIgnoreCase("wemedia")) {
                    user.wemedia = true;
                }
            } else {
                // HG_ accounts without a third-party uid are guests
                if (user.accountType == 2 && user.userName.startsWith("HG_") && TextUtils.isEmpty(user.thirdPartyUid)) {
                    user.accountType = 0;
                }
            }
            // An explicit "wemedia" key, as written by saveAccount, wins over the flag derived
            // from usertype.
            if (json.has("wemedia")) {
                user.wemedia = json.optBoolean("wemedia");
            }
            if (json.has("tokens")) {
                JSONArray a = json.getJSONArray("tokens");
                for (int i = 0; i < a.length(); i++) {
                    JSONObject jobj = a.getJSONObject(i);
                    AccountToken token = new AccountToken();
                    try {
                        token.sid = JsonUtil.optString(jobj, "sid");
                        token.tokenFrom = JsonUtil.optInt(jobj, "token_from", -1);
                        token.accessToken = JsonUtil.optString(jobj, "access_token");
                        token.expiresIn = JsonUtil.optString(jobj, "expires_in");
                        token.userName = JsonUtil.optString(jobj, "username");
                        // A token whose tokenFrom is already in the list overwrites that entry in
                        // place; for sources 0, 8, 0 the list ends with two entries, source 0
                        // holding the third token's values.
                        boolean found = false;
                        for (AccountToken token1 : user.tokens) {
                            if (token1.tokenFrom == token.tokenFrom) {
                                token1.accessToken = token.accessToken;
                                token1.expiresIn = token.expiresIn;
                                token1.sid = token.sid;
                                token1.userName = token.userName;
                                found = true;
                            }
                        }
                        if (!found) {
                            user.tokens.add(token);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // A non-empty cookie is handed to SessionManager only when it differs from the current
            // one, so parsing changes session state as a side effect.
            String cookie = JsonUtil.optString(json, "cookie");
            if (!TextUtils.isEmpty(cookie)) {
                if (!cookie.equals(SessionManager.getInstance().cookie)) {
                    SessionManager.getInstance().setCookie(cookie);
                }
            }
        } catch (Exception e) {
        }
        return user;
    }

    /**
     * Serialises every persisted field and commits synchronously; if building the JSON throws,
     * null is stored under "account", which loadAccount reads back as no saved account.
     */
    public final void saveAccount() {
        SharedPreferences preference = HipuApplication.getInstance().getApplicationContext().getSharedPreferences("hipu_account", 0);
        SharedPreferences.Editor editor = preference.edit();

        JSONObject json = new JSONObject();
        try {
            json.put("version", version);
            json.put("userid", userId);
            json.put("username", userName);
            json.put("nickname", nickname);
            json.put("credits", credits);
            json.put("fontSize", fontSize);
            json.put("finishSelectedRole", finishedRoleSelect);
            json.put("profile_url", profileUrl);
            json.put("token", token);
            json.put("3rdUid", thirdPartyUid);
            json.put("accountType", accountType);
            json.put("wemedia", wemedia);
            json.put("3rdExpire", thirdPartyExpire);
            json.put("3rdPartyType", thirdPartyType);
            json.put("3rdPartyExtra", thirdPartyExtra);
            if (tokens.size() > 0) {
                JSONArray a = new JSONArray();
                for (AccountToken token : tokens) {
                    JSONObject jobj = new JSONObject();
                    jobj.put("sid", token.sid);
                    jobj.put("access_token", token.accessToken);
                    jobj.put("expires_in", token.expiresIn);
                    jobj.put("token_from", token.tokenFrom);
                    jobj.put("username", token.userName);
                    a.put(jobj);
                }
                json.put("tokens", a);
            }
        } catch (Exception e) {
            json = null;
        }

        if (json != null) {
            editor.putString("account", json.toString());
            editor.commit();
        } else {
            editor.putString("account", null);
            editor.commit();
        }
    }

    /**
     * Removes every key in the "hipu_account" preferences, including the saved account.
     */
    public static void clearSharedPrefs() {
        final SharedPreferences preference = HipuApplication.getInstance().getApplicationContext().getSharedPreferences("hipu_account", 0);
        preference.edit().clear().commit();
    }

    /**
     * Wipes per-user local data: cached local docs, fetched news, the last sync time for kinds 1
     * and 10 (reset to 0), history, chat and other messages; then calls ChannelManager.requestSync
     * and checkPlayServices.
     */
    public static void clearAppData() {
    	if (SessionManager.getInstance().localDocs != null) SessionManager.getInstance().localDocs.clear();
        NewsFetcher.clear();
        SyncTask.saveLastSyncTime(0L, 1);
        SyncTask.saveLastSyncTime(0L, 10);
        NewsDatabase.clearHistory();
        ChatMessageStore.clear();
        ChannelManager.getInstance().requestSync();
        MessageStore.clearMessages();
        HipuApplication.getInstance().checkPlayServices();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("version=").append(version);
        builder.append("\nuserid=").append(userId);
        builder.append("\n username=").append(userName);
        builder.append("\n nickname=").append(nickname);
        builder.append("\n credits=").append(credits);
        builder.append("\n fontsize=").append(fontSize);
        builder.append("\n prifleImage=").append(profileUrl);
        builder.append("\n accountType=").append(accountType);
        builder.append("\n 3rdUid=").append(thirdPartyUid);
        builder.append("\n 3rdToken=").append(token);
        builder.append("\n 3rdExpire=").append(thirdPartyExpire);
        builder.append("\n 3rdPartType=").append(thirdPartyType);
        builder.append("\n 3rdExtraInfo=").append(thirdPartyExtra);
        builder.append("\n finishedRoleSelect=").append(finishedRoleSelect);
        builder.append("\n wemediaAccount=").append(wemedia);
        return builder.toString();
    }

    /**
     * True when any guest signal holds: accountType 0, an empty username, or an HG_ or hg_ prefix;
     * accountType 1 with username HG_123 still counts as guest.
     */
    public final boolean isGuest() {
    	return accountType == 0 || 
    			TextUtils.isEmpty(userName) || 
    			userName.startsWith("HG_") || 
    			userName.startsWith("hg_");
    }

    /**
     * Replaces the contents rather than the list object, so references to tokens held elsewhere
     * see the new entries; nothing is persisted until saveAccount runs.
     */
    public final void setTokens(List<AccountToken> tokens) {
        this.tokens.clear();
        this.tokens.addAll(tokens);
    }
}
