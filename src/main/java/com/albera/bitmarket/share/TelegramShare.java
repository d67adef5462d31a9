/*
 * Shares to the Telegram app through an Android ACTION_SEND intent. After checking that the
 * Telegram package is installed, it sends either an image or plain text inside a chooser. The
 * image is saved to the media store to get a content URI; the text is the description followed by
 * the URL. A missing app shows a toast and returns false, and any exception also returns false.
 */
package com.albera.bitmarket.share;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * 分享到telegram
 */

public class TelegramShare {
    private ShareDispatcher.ShareBuilder view;

    public TelegramShare(ShareDispatcher.ShareBuilder view) {
        this.view = view;
    }

    private ContentResolver getResolver() {
        return view.activity.get().getContentResolver();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which turns into
     * false.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean shareToTelegram() {
        try {
            if (isAppInstalled(view.activity.get().getApplicationContext(), "org.telegram.messenger")) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // Setting the package limits the intent to Telegram, so the chooser offers only
                // its targets.
                sendIntent.setPackage("org.telegram.messenger");
                if (view.isWithImage()) {
                    // insertImage writes the bitmap to the shared image store and returns its URI
                    // string. On failure it returns null, Uri.parse then throws, and the method
                    // returns false.
                    Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getResolver(), view.getImage(), "title", null));
                    sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    sendIntent.setType("image/*");
                } else {
                    sendIntent.setType("text/plain");
                    // For example, description D and URL U give the text "D U".
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(
                            "%s %s",
                            view.getDescription(), view.getUrl()));
                }

                // Returns true once the chooser is started, whatever the user then picks.
                view.activity.get().startActivity(Intent.createChooser(sendIntent, "Share with"));
                return true;
            } else {
                Toast.makeText(view.activity.get(), "Telegram not Installed", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
        return false;
    }
}
