/*
 * Shares either a bitmap or a link through the Facebook share dialog, using the settings carried
 * by a ShareBuilder. It sets the application id, initializes the SDK if needed, builds photo or
 * link content depending on isWithImage, and opens the dialog on the builder's activity. Any
 * exception is caught and reported as false.
 */
package com.albera.bitmarket.share;

import android.net.Uri;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

/**
 * 分享到FB
 */

public class FacebookShare {
    private ShareDispatcher.ShareBuilder view;

    public FacebookShare(ShareDispatcher.ShareBuilder view) {
        this.view = view;
    }

    public boolean share() {
        try {
            // The application id is set before initialization so the SDK reads it when it starts.
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            // Initialization is skipped once the SDK is up. The callback does nothing, so content
            // is built right after the call returns.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.InitializeCallback callback = new FacebookSdk.InitializeCallback() {
                    @Override
                    public void onInitialized() {
                    }
                };
                // activity is a SoftReference, and a cleared reference yields null here; the
                // resulting exception is caught and gives false.
                FacebookSdk.sdkInitialize(view.activity.get(), 11, callback);
            }
            ShareContent shareContent;
            if (view.isWithImage()) {
                // A single photo built from the builder's bitmap, so setImage must have been
                // called when withImage is true.
                List<SharePhoto> photos = Arrays.asList(new SharePhoto.Builder().setBitmap(view.getImage()).build());
                SharePhotoContent photoContent = new SharePhotoContent.Builder()
                        .setPhotos(photos)
                        .build();
                shareContent = photoContent;

            } else {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(view.getUrl()))
                        .build();

                shareContent = content;
            }

            ShareDialog dialog = new ShareDialog(view.activity.get());
            dialog.show(shareContent);
            // True means the dialog was shown, not that the user finished posting.
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
