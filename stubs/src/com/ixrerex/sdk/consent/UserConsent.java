// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves. The consent text
// comes from the vendor's server, which is not here, so there is none to show.
package com.ixrerex.sdk.consent;

import android.content.Context;
import android.text.Spanned;

import com.ixrerex.sdk.provider.IproovProvider;

public final class UserConsent {
    private UserConsent() {
    }

    public static Spanned getSpannedText(Context context, IproovProvider provider) {
        return null;
    }
}
