/*
 * Builds the client headers sent with HTTP requests (platform, device id and app version) and
 * caches the map after the first successful build. The device id comes from secure storage if one
 * is stored. Otherwise it is taken from the phone's device id (prefixed "i_"), then the Bluetooth
 * address (prefixed "w_"), then a random UUID (prefixed "r_"), and the result is stored so later
 * calls return the same value.
 */
package com.albera.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.albera.core.BaseApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@Deprecated
public class RequestHeaders {
    /**
     * This is the cache for getHeaders; while it is non-null, the same map instance is returned
     * every time.
     */
    public static Map<String, String> headers;

    public static Map<String, String> getHeaders() {
        if (headers != null) {
            return headers;
        }
        String app_version;
        Context context = BaseApplication.getInstance();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app_version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure an empty map is returned and not cached, so the next call tries
            // again.
            return new HashMap<>();
        }
        String device_id = getDeviceId(BaseApplication.getInstance());
        headers = new HashMap<>();
        headers.put("X-BM-CLIENT", "Android");
        headers.put("X-BM-DEVICE", device_id);
        headers.put("X-BM-VERSION", app_version);
        return headers;
    }

    public static String getDeviceId(Context context) {
        // A stored id takes priority, which keeps the value the same across launches once one has
        // been saved.
        String deviceId = DeviceIdHelper.INSTANCE.sanitizeValue(LocalStore.Companion.getInstance().getSecureConfig("key_device_id"));
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                // The phone's device id is read only when READ_PHONE_STATE has been granted;
                // otherwise deviceId stays empty and falls through to the random id.
                if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    String telephonyId = telephonyManager.getDeviceId();
                    if (!TextUtils.isEmpty(telephonyId)) {
                        deviceId = "i_" + telephonyId;
                    }
                }
            } else {
                // The Bluetooth address is tried only when there is no telephony service, not when
                // a phone id is denied or empty.
                String bluetoothMacAddress = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
                if (!TextUtils.isEmpty(bluetoothMacAddress)) {
                    deviceId = "w_" + bluetoothMacAddress;
                }
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(deviceId)) {
            // Any exception above also ends here, so the method always returns a non-empty id.
            deviceId = "r_" + UUID.randomUUID().toString();
        }
        // Only newly made ids reach this line, because a stored id returns early.
        LocalStore.Companion.getInstance().putSecureConfig("key_device_id", deviceId);
        return deviceId;
    }
}
