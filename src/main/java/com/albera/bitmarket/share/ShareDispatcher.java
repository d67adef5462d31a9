/*
 * Routes a share request to a platform class chosen by the type set on ShareBuilder. The builder
 * collects the activity, image, URL, image flag and type, and fills title and description from the
 * app locale. build wraps the builder in a dispatcher, and dispatch returns the chosen platform's
 * success flag.
 */
package com.albera.bitmarket.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.albera.bitmarket.MyApplication;

import java.lang.ref.SoftReference;

public class ShareDispatcher {

    private ShareBuilder builder;

    public ShareDispatcher(ShareBuilder builder) {
        this.builder = builder;
    }

    /**
     * Types 0 and 1 both go to WeChat, to a chat session and to the timeline; 3 is Facebook, 4
     * Telegram and 5 Twitter. Any value without a case returns true without sharing.
     */
    public boolean dispatch(){
        switch (builder.type){
            case 0:
                return new WeChatShare(builder).share(true);
            case 1:
                return new WeChatShare(builder).share(false);
            case 3:
                return new FacebookShare(builder).share();
            case 4:
                return new TelegramShare(builder).shareToTelegram();
            case 5:
                return new TwitterShare(builder).shareToTwitter();
        }
        return true;
    }

    public static class ShareBuilder{
        /**
         * Held softly so the builder does not keep the activity from being reclaimed; each share
         * class reads it through get.
         */
        public SoftReference<Activity> activity;
        private Bitmap image;
        /**
         * Link shared when setUrl is not called.
         */
        private String url="https://www.exchange.example";
        /**
         * Every share class picks image content over link content when this is true, so image must
         * then be set.
         */
        private boolean withImage;
        private String title;
        private String description;
        /**
         * Defaults to 0, so a builder without setType shares to a WeChat chat session.
         */
        private int type;

        public ShareBuilder(Activity activity){
            this.activity=new SoftReference<>(activity);
            // Locale strings starting with zh_ get localized text, and every other locale gets the
            // English text. Title and description have no setters, so these values stay fixed.
            if(MyApplication.getInstance().getLocal().startsWith("zh_")){
                title="邀请好友，最高返佣70%";
                description="邀请好友，最高返佣70%";
            } else {
                title=" Invite Friends Earn up to 70% Commission";
                description="Invite Friends Earn up to 70% Commission";
            }
        }

        public ShareDispatcher build(){
            return new ShareDispatcher(this);
        }

        public String getUrl() {
            return url;
        }

        public Bitmap getImage() {
            return image;
        }

        public String getDescription() {
            return description;
        }


        public String getTitle() {
            return title;
        }

        public boolean isWithImage() {
            return withImage;
        }

        public ShareBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ShareBuilder setWithImage(boolean withImage) {
            this.withImage = withImage;
            return this;
        }

        public ShareBuilder setImage(Bitmap image) {
            this.image = image;
            return this;
        }
    public ShareBuilder setType(int type){
            this.type=type;
            return this;
        }
    }

}
