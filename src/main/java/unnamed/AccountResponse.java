/*
 * Holds account fields mapped from JSON keys by @JsonName: user id, phone number, access token and
 * email address.
 */
package unnamed;

import com.twitter.sdk.android.core.TwitterAuthToken;

/**
 * Account Response POJO.
 */
public final class AccountResponse {
    @JsonName(value = "id_str")
    public long userId;

    @JsonName(value = "phone_number")
    public String phoneNumber;

    @JsonName(value = "access_token")
    TwitterAuthToken accessToken;

    @JsonName(value = "email_address")
    public EmailAddress emailAddress;
}
