// Stand-in for Twitter Kit's tweet composer (com.twitter.sdk.android), which no registry serves. As the kit does
// without the Twitter app, show() opens the web composer with the text and url; with an image it offers the text,
// url and image to the apps that take a shared image.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public final class TweetComposer {
    private TweetComposer() {
    }

    public static class Builder {
        private final Context context;
        private String text = "";
        private URL url;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public void show() {
            Intent intent;
            if (image != null) {
                intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                        .putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url)
                        .putExtra(Intent.EXTRA_STREAM, image);
                intent = Intent.createChooser(intent, null);
            } else {
                Uri.Builder web = Uri.parse("https://twitter.com/intent/tweet").buildUpon().appendQueryParameter("text", text);
                if (url != null) web.appendQueryParameter("url", url.toString());
                intent = new Intent(Intent.ACTION_VIEW, web.build());
            }
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
