// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves. The document and
// face scan (camera, the vendor's servers) is not rebuilt. The SDK object holds the references the app sets, and
// its intent opens NetverifyActivity, which ends the scan as finished, cancelled or failed, as the SDK reports a
// scan. Devices without a camera are not supported, as with the SDK.
package com.ixrerex.nv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixrerex.core.enums.IxrerexDataCenter;
import com.ixrerex.core.exceptions.PlatformNotSupportedException;

public class NetverifySDK {
    public static final int REQUEST_CODE = 200;
    public static final String EXTRA_ERROR_CODE = "com.ixrerex.nv.NetverifySDK.EXTRA_ERROR_CODE";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixrerex.nv.NetverifySDK.EXTRA_ERROR_MESSAGE";

    private final Activity activity;
    private final IxrerexDataCenter dataCenter;
    private String customerInternalReference, userReference;
    private boolean enableVerification, enableIdentityVerification;

    private NetverifySDK(Activity activity, IxrerexDataCenter dataCenter) {
        this.activity = activity;
        this.dataCenter = dataCenter;
    }

    public static boolean isSupportedPlatform(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static NetverifySDK create(Activity activity, String apiToken, String apiSecret, IxrerexDataCenter dataCenter)
            throws PlatformNotSupportedException {
        if (apiToken == null || apiSecret == null || dataCenter == null) throw new NullPointerException("API token, secret and data center are required");
        if (!isSupportedPlatform(activity)) throw new PlatformNotSupportedException("This device has no camera");
        return new NetverifySDK(activity, dataCenter);
    }

    public void setCustomerInternalReference(String reference) { customerInternalReference = reference; }
    public void setUserReference(String reference) { userReference = reference; }
    public void setEnableVerification(boolean enable) { enableVerification = enable; }
    public void setEnableIdentityVerification(boolean enable) { enableIdentityVerification = enable; }

    public Intent getIntent() {
        return new Intent(activity, NetverifyActivity.class)
                .putExtra("customerInternalReference", customerInternalReference)
                .putExtra("userReference", userReference)
                .putExtra("dataCenter", dataCenter.name())
                .putExtra("enableVerification", enableVerification)
                .putExtra("enableIdentityVerification", enableIdentityVerification);
    }

    public void destroy() {
    }

    /** Nothing stays held once destroyed, so the callback is told at once. */
    public void checkDeallocation(NetverifyDeallocationCallback callback) {
        callback.onNetverifyDeallocated();
    }
}
