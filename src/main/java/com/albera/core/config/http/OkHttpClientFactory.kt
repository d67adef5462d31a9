/*
 * Builds OkHttp clients for the API. Each createClient call adds interceptors, freshly refreshed
 * shared headers and 10-second timeouts. Its TLS setup trusts only two bundled CA certificates and
 * presents a client certificate chosen from the current ApiEndpoints.apiUrl. It also accepts only
 * the two API hostnames. Because the certificate is chosen at build time, a client must be rebuilt
 * after the API URL changes, which RetrofitProvider.reset arranges. A second, lighter client keeps
 * the default trust store but limits hostnames to the two product domains.
 */
package com.albera.core.config.http

import android.os.Build
import android.util.Base64
import com.albera.core.BaseApplication
import com.albera.core.config.ApiEndpoints
import com.albera.core.network.http.interceptor.DebugInterceptor
import com.albera.core.network.http.interceptor.HeaderInterceptor
import com.albera.core.network.http.interceptor.SignInterceptor
import com.albera.core.util.DeviceIdHelper
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

/**
 * OkHttp 客户端工厂
 */
class OkHttpClientFactory {

    /**
     * Shared by every client built here; entries added with putHeader persist, but getHeaders
     * overwrites its fixed keys on each call.
     */
    private val headers: MutableMap<String, String> = HashMap()

    companion object {
        private var instance: OkHttpClientFactory? = null

        fun getInstance(): OkHttpClientFactory {
            if (instance == null) {
                instance = OkHttpClientFactory()
            }
            return instance!!
        }

        fun setInstance(instance: OkHttpClientFactory?) {
            this.instance = instance
        }

        /**
         * 单例访问
         */
        @JvmStatic
        fun getShared(): OkHttpClientFactory = getInstance()
    }

    private fun buildUserAgent(): String {
        val versionName =
            BaseApplication.getApplication().packageManager.getPackageInfo(
                BaseApplication.getApplication().packageName,
                0
            ).versionName
        // The model name is Base64-encoded without line wrapping, so spaces or non-ASCII
        // characters never appear raw in the header and no newline is inserted.
        return "TradeHub/$versionName (com.tradehub.exchange; build:${
            BaseApplication.getApplication().packageManager.getPackageInfo(
                BaseApplication.getApplication().packageName,
                0
            ).versionCode
        }; Android ${Build.VERSION.RELEASE}; device:${DeviceIdHelper.getDeviceId()}; deviceName: ${
            Base64.encodeToString(Build.MODEL.toByteArray(), Base64.NO_WRAP)
        })"
    }

    private fun applyTrustedCertificates(builder: OkHttpClient.Builder) {
        val certResources = intArrayOf(
            com.albera.core.R.raw.alsavo_com_service,
            com.albera.core.R.raw.alsavo_cool_service
        )
        val cf = CertificateFactory.getInstance("X.509")
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)

        // Each bundled certificate is stored under alias ca0, ca1 and so on; because the trust
        // manager is initialised with this store alone, only these CAs are trusted, not the system
        // ones.
        for (i in certResources.indices) {
            BaseApplication.getApplication().resources.openRawResource(certResources[i]).use { caInput ->
                val ca = cf.generateCertificate(caInput)
                keyStore.setCertificateEntry("ca$i", ca)
            }
        }

        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(keyStore)

        // 客户端证书按当前 API 域名选择
        val store = KeyStore.getInstance("BKS")
        if (ApiEndpoints.apiUrl.contains("com")) {
            BaseApplication.getApplication().resources.openRawResource(
                com.albera.core.R.raw.alsavo_com_client
            ).use { clientInput ->
                store.load(clientInput, "<keystore-password>".toCharArray())
            }
        } else if (ApiEndpoints.apiUrl.contains("cool")) {
            BaseApplication.getApplication().resources.openRawResource(
                com.albera.core.R.raw.alsavo_cool_client
            ).use { clientInput ->
                store.load(clientInput, "<keystore-password>".toCharArray())
            }
        } else {
            // Other hosts get no client certificate; the key store still has to be loaded.
            store.load(null, null)
        }

        val keyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManager.init(store, "<keystore-password>".toCharArray())

        val sslContext = SSLContext.getInstance("TLS")
        // The key managers present the client certificate during the handshake, and the trust
        // managers validate the server chain against the bundled CAs.
        sslContext.init(keyManager.keyManagers, trustManagerFactory.trustManagers, SecureRandom())

        // Connections to any other host fail hostname verification with this client.
        builder.hostnameVerifier { hostname, sslSession -> isApiHostname(hostname, sslSession) }
        builder.sslSocketFactory(
            sslContext.socketFactory,
            trustManagerFactory.trustManagers[0] as X509TrustManager
        )
    }

    private fun isApiHostname(hostname: String?, sslSession: SSLSession?): Boolean =
        hostname.equals("api-app.tradehub.com.example") || hostname.equals("api-app.tradehub.cool.example")

    private fun isTrustedHostname(hostname: String, sslSession: SSLSession?): Boolean =
        (isInDomain(hostname, "tradehub.com.example") || isInDomain(hostname, "tradehub.cool.example")) &&
            HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession)

    /**
     * Lowercases and drops a trailing dot, then requires an exact match or a dot-separated suffix:
     * 'H5.TradeHub.com.example.' matches tradehub.com.example, but 'eviltradehub.com.example' does
     * not.
     */
    private fun isInDomain(hostname: String, domain: String): Boolean {
        val host = hostname.lowercase().trimEnd('.')
        return host == domain || host.endsWith(".$domain")
    }

    fun putHeader(key: String, value: String) {
        headers[key] = value
    }

    fun getHeaders(): MutableMap<String, String> {
        // Fixed headers are rewritten on every call, so locale, time zone and version reflect the
        // moment a client is built.
        headers["X-BM-CLIENT"] = "Android"

        val localKey = BaseApplication.getApplication().mLocalConfig.localKey
        headers["X-BM-LOCAL"] = localKey

        val defaultTimeZone = TimeZone.getDefault().id
        headers["X-BM-TIMEZONE"] = defaultTimeZone

        headers["User-Agent"] = buildUserAgent()

        val versionName =
            BaseApplication.getApplication().packageManager.getPackageInfo(
                BaseApplication.getApplication().packageName,
                0
            ).versionName
        headers["X-BM-VERSION"] = versionName

        headers["X-BM-DEVICE"] = DeviceIdHelper.getDeviceId()

        return headers
    }

    fun createClient(withDebugInterceptor: Boolean = true): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.retryOnConnectionFailure(true)
        // EndpointChecker passes false, so its probes run without DebugInterceptor.
        if (withDebugInterceptor) {
            builder.addInterceptor(DebugInterceptor())
        }
        builder.addInterceptor(HeaderInterceptor(getHeaders()))
        // Application interceptors run in the order added, so SignInterceptor sees the request
        // after HeaderInterceptor has handled it.
        builder.addInterceptor(SignInterceptor())
        applyTrustedCertificates(builder)
        val timeout = 10L
        builder.readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
            .connectTimeout(timeout, TimeUnit.SECONDS)
        return builder.build()
    }

    fun createHostVerifiedClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // Unlike createClient, this keeps the default trust store and adds no interceptors or
        // timeouts; a host must be in either product domain and also pass the platform's standard
        // hostname check.
        builder.hostnameVerifier { hostname, sslSession ->
            isTrustedHostname(hostname, sslSession)
        }
        return builder.build()
    }
}
