package com.albera.bitmarket.common

import com.albera.core.util.CryptoHelper

/**
 * Request signatures and content fingerprints.
 */
object SignUtil {

    /**
     * The signature the servers expect for [content], made with the app's request digest.
     */
    @JvmStatic
    fun sign(content: String?): String = CryptoHelper.getInstance().digestString(content ?: "")

    /**
     * A fingerprint of [content]: equal contents give equal fingerprints.
     */
    @JvmStatic
    fun encrypt(content: String): String = String(CryptoHelper.getInstance().sha512Hex(content.toCharArray()))
}
