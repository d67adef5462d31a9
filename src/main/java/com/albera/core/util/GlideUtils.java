package com.albera.core.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Entry points returning GlideRequests. The casts hold only while Glide is set up to create
 * GlideRequests; otherwise they throw ClassCastException.
 */
public final class GlideUtils {

    /**
     * @param context 上下文
     * @return GlideRequests
     * @name 通过上下文获取GlideRequests <br>
     */
    @NonNull
    public static GlideRequests withContext(@NonNull Context context) {
        // The request is tied to this context's lifecycle.
        return (GlideRequests) Glide.with(context);
    }

    /**
     * @param fragment Fragment
     * @return GlideRequests
     * @name 通过Fragment获取GlideRequests <br>
     */
    @NonNull
    public static GlideRequests withFragment(@NonNull Fragment fragment) {
        // The request is tied to this fragment's lifecycle.
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * @param activity FragmentActivity
     * @return GlideRequests
     * @name 通过FragmentActivity获取GlideRequests <br>
     */
    @NonNull
    public static GlideRequests withActivity(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
