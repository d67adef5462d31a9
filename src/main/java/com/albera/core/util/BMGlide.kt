/*
 * Glide app module that sizes both image caches at 100 MB (1024 × 1024 × 100 = 104,857,600 bytes).
 * The memory cache is an LRU cache. The disk cache lives in a "BMManagerImages" folder in the
 * app's internal cache directory. Network image loads for GlideUrl are routed through the OkHttp
 * client built by OkHttpClientFactory instead of Glide's default loader.
 */
package com.albera.core.util

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.albera.core.config.http.OkHttpClientFactory
import java.io.InputStream

class BMGlide : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 增加内存缓存
        builder.setMemoryCache(
            LruResourceCache(1024 * 1024 * 100L)
        )
        // 增加磁盘缓存
        builder.setDiskCache(
            com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, "BMManagerImages", 1024 * 1024 * 100L)
        )
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // 使用自定义的 OkHttpClient 加载网络图片
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(OkHttpClientFactory.getInstance().createClient()))
    }
}
