/*
 * Logs a user in through the user/login request. A setter fills the request's username and
 * password parameters, and once the response arrives handleJson builds the UserAccount, copies the
 * stored username and password value into it, and hands any cookie to the SessionManager.
 * hashPassword and toHex produce the salted digest that setLoginCredentials sends and that
 * NewsListApi also uses.
 */
package unnamed;

import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class AccountTask extends BaseApiTask{
	/**
	 * Null until handleJson parses a response; subclasses read it through getUser.
	 */
	public UserAccount user;
	private String username;
	/**
	 * Holds whatever was last put in the request's password parameter: the raw password from
	 * setCredentials or the hashPassword result from setLoginCredentials.
	 */
	private String passwordHash;
	
	private static final String TAG3 = AccountTask.class.getSimpleName();

	public AccountTask(TaskListener listener) {
		super(listener);
		user = null;
		passwordHash = null;
		username = null;
		
		// Subclasses keep this request object and only change its path, so parameters set through
		// this class's setters go to their endpoint too.
		request = new ApiRequest("user/login");
		apiName = "login";
	}

	public UserAccount getUser() {
		return user;
	}

	public final void setCredentials(final String username, final String password) {
        // If either argument is null, nothing is stored and no parameter is added, not even appid.
        if (username != null && password != null) {
            this.username = username;
            this.request.putParam("username", this.username);
            this.passwordHash = password;
            this.request.putParam("password", this.passwordHash);
            this.request.putParam("appid", "YOUR_APP_ID");
        }
     }
	
	public final void setLoginCredentials(final String name, final String password) {
        // A name starting with HG_ that has no @ keeps its case, and any other name is lowercased,
        // so HG_Abc stays HG_Abc while Ann@Site becomes ann@site. A null name throws
        // NullPointerException here.
        if (name.startsWith("HG_") && !name.contains("@")) {
            this.username = name;
        }
        else {
            this.username = name.toLowerCase();
        }
        this.request.putParam("username", this.username);
        // The salt is always the lowercased name, whichever branch ran above, so HG_Abc is sent as
        // HG_Abc but hashed with hg_abc.
        this.passwordHash = hashPassword(name.toLowerCase(), password);
        this.request.putParam("password", this.passwordHash);
    }

	@Override
	protected final void handleJson(final JSONObject jsonObject) {
		if (jsonObject != null) {
            this.user = UserAccount.parseAccount(jsonObject);
            final String cookie = JsonUtil.optString(jsonObject, "cookie");
            if (this.user != null) {
                // The name and password value sent in the request overwrite what parseAccount
                // filled in.
                this.user.userName = this.username;
                this.user.credits = this.passwordHash;
                if (!TextUtils.isEmpty(cookie)) {
                    SessionManager.getInstance().setCookie(cookie);
                }
            }
            // A missing nickname is taken from the username up to its first @, so ab@cd gives ab.
            // A name with no @, or one starting with @ (index 0), is used whole.
            if (this.user != null && this.user.nickname == null) {
                final int index = this.username.indexOf("@");
                if (index > 0) {
                    this.user.nickname = this.username.substring(0, index);
                }
                else {
                	this.user.nickname = this.username;
                }
            }
            // With a non-empty cookie, the stored push token is cleared and checkPlayServices
            // runs, even when parseAccount returned null.
            if (!TextUtils.isEmpty(cookie)) {
                SessionManager.getInstance().setCookie(cookie);
                PreferenceUtils.putString("push_token_gcm", null);
                HipuApplication.getInstance().checkPlayServices();
            }
        }
     }

    // name + hex(MD5(password)), then 1000 rounds of SHA-1 over the hex string
    public static String hashPassword(String name, final String password) {
        try {
            // getBytes uses the platform default charset, so non-ASCII passwords hash according to
            // that charset.
            final byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes());
            name += toHex(digest);
            final MessageDigest instance = MessageDigest.getInstance("sha-1");
            byte[] digest2 = digest;
            int i = 0;
            // The first round hashes the salted string. Each later round hashes the 40-character
            // hex of the previous SHA-1 digest, so after the loop digest2 holds the result of the
            // last round.
            while (i < 1000) {
                digest2 = instance.digest(name.getBytes());
                name = toHex(digest2);
                ++i;
            }
            return toHex(digest2);
        }
        catch (NoSuchAlgorithmException ex) {
        }
        catch (Exception ex2) {}
        // Any exception, including one from a null password, yields null, and setLoginCredentials
        // then passes that null to putParam.
        return null;
    }

    /**
     * Renders each byte as two lowercase hex digits, so a 20-byte SHA-1 digest gives 40
     * characters.
     */
    private static String toHex(final byte[] array) {
        String str = "";
        for (int i = 0; i < array.length; ++i) {
            String s;
            // Masking with 0xFF makes negative bytes positive, so byte -1 gives ff. Values below
            // 16 gain a leading zero, so 10 gives 0a.
            if ((s = Integer.toHexString(array[i] & 0xFF)).length() == 1) {
                s = "0" + s;
            }
            str += s;
        }
        return str;
    }
}
