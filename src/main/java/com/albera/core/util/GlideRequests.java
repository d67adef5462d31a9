/*
 * Subclasses Glide's RequestManager so that it hands out this package's GlideRequestBuilder and
 * stores its default options as AppRequestOptions. Every builder comes from the as() override.
 * Glide's asBitmap and asDrawable call as(), and its load shortcuts call asDrawable, so the casts
 * in those wrappers succeed.
 */
package com.albera.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequests)super.setDefaultRequestOptions(requestOptions);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Options that are already AppRequestOptions are stored as they are; any others are copied
        // into a new AppRequestOptions. For example, a plain RequestOptions with centerCrop is
        // stored as an AppRequestOptions that also has centerCrop, so the stored defaults are
        // always the subclass.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new com.albera.core.util.AppRequestOptions().apply(requestOptions));
        }
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>)super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>)super.asDrawable();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadResourceId(@DrawableRes @Nullable @RawRes Integer drawable) {
        // The parent's load goes through asDrawable, and so through as(), which is why the result
        // can be cast to GlideRequestBuilder.
        return (GlideRequestBuilder<Drawable>)super.load(drawable);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadFromUrl(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>)super.load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every builder is created here, so all the casts in this class and in GlideRequestBuilder
        // depend on this method returning the subclass.
        return new GlideRequestBuilder<>(this.glide, this, resourceClass,
                this.context);
    }
}
