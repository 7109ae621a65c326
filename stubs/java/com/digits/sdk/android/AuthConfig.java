// Stand-in for the Digits kit's AuthConfig (com.digits.sdk.android is not served by the registry).
// The sign-in options the verification service reports: voice calls and e-mail collection.
package com.digits.sdk.android;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthConfig implements Parcelable {
    public boolean isVoiceEnabled;
    public boolean isEmailEnabled;

    public AuthConfig(boolean isVoiceEnabled, boolean isEmailEnabled) {
        this.isVoiceEnabled = isVoiceEnabled;
        this.isEmailEnabled = isEmailEnabled;
    }

    protected AuthConfig(Parcel in) {
        isVoiceEnabled = in.readInt() != 0;
        isEmailEnabled = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isVoiceEnabled ? 1 : 0);
        out.writeInt(isEmailEnabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthConfig> CREATOR = new Creator<AuthConfig>() {
        @Override
        public AuthConfig createFromParcel(Parcel in) {
            return new AuthConfig(in);
        }

        @Override
        public AuthConfig[] newArray(int size) {
            return new AuthConfig[size];
        }
    };
}
