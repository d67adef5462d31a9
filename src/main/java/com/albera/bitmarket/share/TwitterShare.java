/*
 * Opens the Twitter tweet composer filled in with the description, the share URL and, optionally,
 * an image. The image is first written to the media store with the title and description, and its
 * content URI is attached. Exceptions, including a malformed URL, are caught and return false.
 */
package com.albera.bitmarket.share;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.URL;

/**
 * 分享到twitter
 */

public class TwitterShare {
    private ShareDispatcher.ShareBuilder view;

    public TwitterShare(ShareDispatcher.ShareBuilder view) {
        this.view = view;
    }

    private ContentResolver getResolver() {
        return view.activity.get().getContentResolver();
    }

    public boolean shareToTwitter(){
        try {
            // Initialization runs on every share, before the composer is built.
            Twitter.initialize(view.activity.get());
            TweetComposer.Builder builder = new TweetComposer.Builder(view.activity.get())
                    .text(view.getDescription())
                    .url(new URL(view.getUrl()));


            if (view.isWithImage()) {
                // A null result from insertImage makes Uri.parse throw, so the share returns false
                // instead of tweeting without the image.
                Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getResolver(), view.getImage(), view.getTitle(), view.getDescription()));
                builder.image(imageUri);
            }
            builder.show();
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
