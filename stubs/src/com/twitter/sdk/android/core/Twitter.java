// Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. Sign-in services are not rebuilt;
// sharing through TweetComposer needs no set-up, so initialize does nothing.
package com.twitter.sdk.android.core;

import android.content.Context;

public final class Twitter {
    private Twitter() {
    }

    public static void initialize(Context context) {
    }
}
