/*
 * Subclasses Glide's RequestOptions so that every chained option call returns AppRequestOptions
 * instead of the base type, letting app code keep the subclass through a whole chain. Each
 * override delegates to the parent and casts the result. The casts hold because the parent returns
 * either this object or a clone of it, and a clone keeps the runtime class. GlideRequests converts
 * any plain options it receives into this class, so default options held there are always of this
 * type.
 */
package com.albera.core.util;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable{

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions override(int overrideWidth, int overrideHeight) {
        // The cast is valid because the parent returns this instance, or a clone of it when
        // auto-cloning is on, and both are AppRequestOptions.
        return (AppRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions placeholder(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> AppRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions signature(@NonNull Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float thumbSizeMultiplier) {
        // The annotation only documents the 0 to 1 range; the value is passed to the parent
        // unchanged.
        return (AppRequestOptions) super.sizeMultiplier(thumbSizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
        return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions useAnimationPool(boolean isTransformationRequired) {
        return (AppRequestOptions) super.useAnimationPool(isTransformationRequired);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions apply(@NonNull BaseRequestOptions<?> o) {
        // Copies the options set on o onto this object; o may be any options type, but the result
        // is still this subclass.
        return (AppRequestOptions) super.apply(o);
    }

    @Override
    @NonNull
    public AppRequestOptions lock() {
        // Once locked, changing these options without autoClone makes Glide throw
        // IllegalStateException, which protects options shared between requests.
        return (AppRequestOptions) super.lock();
    }

    @Override
    @CheckResult
    public AppRequestOptions clone() {
        // The clone is unlocked and keeps the runtime class, so chained calls made after autoClone
        // can still be cast to this type.
        return (AppRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @Override
    @NonNull
    public AppRequestOptions autoClone() {
        // Locks this instance and turns on auto-cloning, so every later change goes to a copy and
        // the locked original is left as it was.
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }
}
