// Stand-in for twitter-core's TwitterAuthToken (com.twitter.sdk.android is not served by the
// registry). The app only declares a field of this type.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
}
